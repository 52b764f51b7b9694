/*
 * Drives the answer composer at the bottom of a screen: a text box with a send button, plus three
 * mutually exclusive panels for a voice clip, a picture and a coin reward. Holding the record
 * button writes to a fixed voice file under Global.getDataDir(), while clockVoice animates a level
 * meter every 100 ms. Choosing a picture starts the camera or the gallery and then a crop
 * activity, and the host Activity must forward its results to onActivityResult so the cropped path
 * lands in picFile. Callers read the answer through getEditString, getVoice, getPhoth and
 * getIntegral, and clearFile removes the files.
 */
package com.tellarix.xueba.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.df.global.Global;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.R;
import com.tellarix.xueba.cropimage.CropImageActivity;
import com.alrebex.adapter.HorizListAdapter;
import com.alrebex.base.CommonUtil;
import com.alrebex.dialog.DialogInput;
import com.alrebex.dialog.DialogSelect;
import com.alrebex.util.StrUtil;

import java.io.File;

public class AnswerView  {
	private View view = null;
	private Button send = null;
	private ImageButton image = null;
	private EditText edit = null;
	private Button buttoSelVoice = null;
	private ImageButton buttoSelPic = null;
	private View viewVoice = null;
	private View record_view = null;
	private View recordRes = null;
	private View viewPicture = null;
	private ImageView picShow = null;
	View sendView=null;
	private Button buttoRere = null;
	private Button buttoRecord = null;
	/**
	 * The record button treats a null mMediaRecorder on this object as recording being
	 * unavailable.
	 */
	RecordView recordVoice = new RecordView();
	Handler handler = new Handler();
	/**
	 * Non-zero while the record button is held; clockVoice keeps rescheduling itself only while it
	 * is non-zero.
	 */
	int showVoice = 0;
	/**
	 * Full height of the meter image, taken on the first tick that finds it unset, so the
	 * shrinking image never lowers its own baseline.
	 */
	int voiceHeight = 0;
	/**
	 * Counts the 100 ms ticks of clockVoice, so voiceLength / 10 is whole seconds.
	 */
	int voiceLength = 0;
	public Button getSend() {
		return send;
	}

	public ImageButton getImage() {
		return image;
	}

	public EditText getEdit() {
		return edit;
	}
	private HorizListAdapter mListAdapter;
	/**
	 * id names the composer's root in the Activity layout, and every child is looked up beneath
	 * that root except record_view.
	 */
	public AnswerView(final Activity context, int id) {
		act=context;
		view = context.findViewById(id);
		sendView=view.findViewById(R.id.send_view);
		// viewIntegral, buttonIntegral and question_horizon_listview are declared null with @XMLid
		// and are first used after this call, so it must stay ahead of them.
		Sys.initView(this, view);   
		// The reward panel and its button stay hidden until showIntegral is
		// called.
		this.viewIntegral.setVisibility(View.GONE);
		this.buttonIntegral.setVisibility(View.GONE);		  
		image = (ImageButton) view.findViewById(R.id.answer_camera);
		edit = (EditText) view.findViewById(R.id.answer_edit);
		send = (Button) view.findViewById(R.id.answer_send);

		edit.setOnTouchListener(listener);

		buttoSelVoice = (Button) view.findViewById(R.id.button_selvoice);
		// Same id as image, so both fields hold the camera button.
		buttoSelPic = (ImageButton) view.findViewById(R.id.answer_camera);
		buttoRecord = (Button) view.findViewById(R.id.button_record);
		viewVoice = view.findViewById(R.id.view_voice);
		// The recording overlay is inflated separately and laid over the whole Activity with
		// addContentView, centred by params, instead of being placed inside the composer.
		record_view = Global.createView(R.layout.record_view);
		textVoice = (TextView) record_view.findViewById(R.id.textView_voice);
		imgVoice = (ImageView) record_view.findViewById(R.id.imageQues);
		recordRes = view.findViewById(R.id.view_recordres);
		buttoRere = (Button) view.findViewById(R.id.buttonRere);
		playSound = new PlaySoundView(context, view.findViewById(R.id.viewPlaySound));

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		record_view.setVisibility(View.INVISIBLE);
		viewPicture = view.findViewById(R.id.view_picture);
		viewPicture.setVisibility(View.GONE);
		picShow = (ImageView) view.findViewById(R.id.answer_show_pic);
		context.addContentView(record_view, params);
		viewVoice.setVisibility(View.GONE);
		// Opening any panel closes the other two. The voice button toggles its panel, while the
		// picture button always opens its panel.
		buttoSelVoice.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
				if(viewPicture.getVisibility()==View.VISIBLE)viewPicture.setVisibility(View.GONE);
				if(viewIntegral.getVisibility()==View.VISIBLE)viewIntegral.setVisibility(View.GONE); 
				if(viewVoice.getVisibility()==View.VISIBLE)viewVoice.setVisibility(View.GONE);
			 else viewVoice.setVisibility(View.VISIBLE); }});
		buttonIntegral.setOnClickListener(on_buttonIntegral_click);
		buttoSelPic.setOnClickListener(new Sys.OnClickListener() { public void run(View v) {
				if (viewVoice.getVisibility() == View.VISIBLE) viewVoice.setVisibility(View.GONE);
				if (viewIntegral.getVisibility() == View.VISIBLE) viewIntegral.setVisibility(View.GONE);
			    viewPicture.setVisibility(View.VISIBLE);
				// Item 0 of the dialog starts the camera and any other position opens the gallery.
				final DialogSelect ds = new DialogSelect(act);
				ds.showArr("照片选择",new String[] { "相机拍摄", "手机相册" },
					new Sys.OnItemClickListener() { public void run(AdapterView<?> arg0, View arg1, int arg2, long arg3) throws Exception {
						ds.dismiss();
						if(arg2==0)fromCamera(); else fromLocal(); }});  }});
		buttoRecord.setOnTouchListener(onButtonRecoed);
		playSound.viewPlay.setOnClickListener(voicePlayListen);
		// Re-recording asks for confirmation first because rerecord deletes the saved clip.
		buttoRere.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
				final DialogInput di = new DialogInput(context);
				di.show("重录将删除刚才的录音", null, null, new Sys.OnClickListener() {
				 public void run(View vi) throws Exception { di.close(); rerecord(); }});}});
		this.getShowImage().setOnClickListener(new Sys.OnClickListener() {
		public void run(View v) throws Exception { final DialogInput di = new DialogInput(context);
			  di.show("确定要删除此图片?", null, null, new Sys.OnClickListener() {
				// Only the picture goes; a recorded voice stays.
				public void run(View vi) throws Exception {di.close();new File(picFile).delete();picFile="";getShowImage().setVisibility(View.GONE);}}); }});}

	/**
	 * A non-empty msg makes clickListener show it through Global.msg and return early; an empty
	 * string lifts the block.
	 */
	public void setDisable(String msg) {
		isDisable=msg;}
	public String getPhoth() {
		return picFile;}

	public void hideBottom(){
		viewPicture.setVisibility(View.GONE);
		viewVoice.setVisibility(View.GONE);}
	
	public void showPicture(){
		picShow.setVisibility(View.VISIBLE);}
	public ImageView getShowImage(){
		return picShow;}
	public void hidePicView(){
		viewPicture.setVisibility(View.GONE);}
	public void showPicView(){
		viewPicture.setVisibility(View.VISIBLE);}
	public void hideViewVoice(){
		viewVoice.setVisibility(View.GONE);}
	public void hideVoiceButton(){
		 if(buttoSelVoice!=null)
			 buttoSelVoice.setVisibility(View.GONE);}
	public void showSendBtn(){
		 send.setVisibility(View.VISIBLE);}
	public void hideEditSend(){
		 send.setVisibility(View.INVISIBLE);
		 edit.setVisibility(View.INVISIBLE);}
	/**
	 * Returns the clip's absolute path only if a recording was made and its file still exists,
	 * otherwise an empty string.
	 */
	public String getVoice(){
		if(hasRecord&&new File(Global.getDataDir()+voiceFile).exists())	
			return Global.getDataDir()+voiceFile;
		return "";}
	/**
	 * Valid only after showIntegral has created mListAdapter.
	 */
	public int getIntegral(){
		return mListAdapter.getIntegral();}
	/**
	 * Fills the reward strip from the offer_data array and shows its button. gradeKey must parse
	 * as an integer, and only a value above zero preselects an item. Each tap moves the selection
	 * and rewrites the button label with the chosen coin amount.
	 */
	public void showIntegral(final String gradeKey){
		buttonIntegral.setVisibility(View.VISIBLE);
		mListAdapter = new HorizListAdapter(act, R.layout.horizon_list_item, act.getResources().getStringArray(R.array.offer_data));
		if(Integer.parseInt(gradeKey)>0)
		mListAdapter.setSelectPos(gradeKey);
		question_horizon_listview.setAdapter(mListAdapter);
		question_horizon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			   public void onItemClick(AdapterView < ? > arg0, View arg1, int arg2, long arg3) {
				   mListAdapter.setSelectPos(arg2,gradeKey);
				   mListAdapter.notifyDataSetChanged();
				   buttonIntegral.setText("悬赏:"+mListAdapter.getIntegral()+"金币");}});}
	/**
	 * Re-applies gradeKey to the adapter built by showIntegral, so it must follow that call;
	 * unlike showIntegral, it also refreshes the label at once.
	 */
	public void selIntegral(final String gradeKey){
		mListAdapter.setSelectPos(gradeKey);
		question_horizon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			   public void onItemClick(AdapterView < ? > arg0, View arg1, int arg2, long arg3) {
				   mListAdapter.setSelectPos(arg2,gradeKey);
				   mListAdapter.notifyDataSetChanged();
				   buttonIntegral.setText("悬赏:"+mListAdapter.getIntegral()+"金币");}});
		mListAdapter.notifyDataSetChanged();
		buttonIntegral.setText("悬赏:"+mListAdapter.getIntegral()+"金币");}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(isDisable.length()>0){
				Global.msg(isDisable);
				return;}
			switch (v.getId()) {
			case R.id.answer_camera:

				break;}}};
	public String getEditString(){		
		return edit.getText().toString();}
	public void setEditString(String text){
		edit.setText(text);}
	
	// 选积分
	com.df.global.Sys.OnClickListener on_buttonIntegral_click = new Sys.OnClickListener() {
		// isShown is also false when an ancestor is hidden, so in that case this branch opens the
		// reward panel rather than closing it.
		@Override  public void run(View vi) {
			if(viewVoice.getVisibility() == View.VISIBLE) viewVoice.setVisibility(View.GONE);
	   	if (viewPicture.getVisibility() == View.VISIBLE) viewPicture.setVisibility(View.GONE);
			if (viewIntegral.isShown() == true)	viewIntegral.setVisibility(View.GONE);
			else viewIntegral.setVisibility(View.VISIBLE);}};
	
	
	// 照相机
	void fromCamera(){
		// Without mounted external storage, no capture starts and the no_use_sd message is shown
		// instead.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			doTakePhoto();
		else  Global.msg(act.getResources().getString(R.string.no_use_sd));}
	
	// 本地图片
	void fromLocal() {
		Intent intent = new Intent("android.intent.action.GET_CONTENT");
		intent.setType("image/*");
		// Request code 3021 marks gallery picks in onActivityResult.
		act.startActivityForResult(intent, 3021);}
	
	/**
	 * The host Activity must pass its results here. Camera (3023) and gallery (3021) results each
	 * relaunch CropImageActivity with an image path under request 3022, and the crop result then
	 * fills the preview and picFile. Results other than RESULT_OK are dropped.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) return;
		switch (requestCode) {
		// 相机返回
		case 3023 :
			try {
					Intent intent = new Intent(act, CropImageActivity.class);
					// The camera wrote to getCameraFile through EXTRA_OUTPUT, so the path is
					// rebuilt here rather than read from data.
					intent.putExtra("PATH", getCameraFile());
					act.startActivityForResult(intent, 3022); }
			catch(Throwable th){Global.logErr(th);}
			return;
		// 手机图片返回
		case 3021:
			try {
				// Sys.getPath turns the picked URI into a file path; an empty result ends with a
				// toast instead of a crop.
				String currentFilePath = Sys.getPath(act, data.getData());
				if (StrUtil.isEmpty(currentFilePath)) {
					Toast.makeText(act.getApplicationContext(), act.getResources().getString(R.string.no_find_onsd), Toast.LENGTH_LONG).show();
					return; }
				Intent intent = new Intent(act, CropImageActivity.class);
				intent.putExtra("PATH", currentFilePath);
				act.startActivityForResult(intent, 3022); }
			catch(Throwable th) { Global.logErr(th); } return; }
		
			// 接收裁剪图片
		if(requestCode==3022)
			try {
				String path = data.getStringExtra("PATH");
				if (path != null) {
					Uri imageUri = Uri.parse(path);
					showPicture();
					// ImageView skips reloading when given the URI it already shows, so clearing
					// it first makes a new crop saved under the same path appear.
					getShowImage().setImageURI(null);
					getShowImage().setImageURI(imageUri);
					picFile = path;}}
			catch(Throwable th) { Global.logErr(th); }}
    /**
     * Deletes the voice clip, the chosen picture and the camera capture, then resets picFile,
     * hasRecord and the preview.
     */
    public void clearFile(){
	deleteRecord();
	new File(picFile).delete();
	new File(getCameraFile()).delete();
	picFile="";
	hasRecord=false;
	getShowImage().setBackgroundResource(0);
	getShowImage().setVisibility(View.GONE);}
	protected void doTakePhoto() {
		try {
			final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE", null);
			// The fixed cameraFile name means each capture overwrites the previous one.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(getCameraFile())));
			act.startActivityForResult(intent, 3023);
		} catch (Exception e) {
			// Any launch failure, such as no activity handling the capture intent, ends in the
			// no_find_syscamera toast.
			Toast.makeText(act.getApplicationContext(), act.getResources().getString(R.string.no_find_syscamera), Toast.LENGTH_LONG).show(); }}
	String getCameraFile() {
		// Creates the image directory on demand, so the returned path (data dir, then
		// downPathImageDir, then "/camera.jpg") can be written at once.
		File fileDirectory = new File (Global.getDataDir()+CommonUtil.downPathImageDir); 
	    if (!fileDirectory.exists()) fileDirectory.mkdirs();
	    return new StringBuilder(fileDirectory.toString()).append("/")
				.append(cameraFile).toString();}
	
	private View.OnTouchListener listener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The box becomes focusable on the first press. Returning false lets the EditText
			// still handle the touch itself.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				edit.setFocusable(true);
				edit.setFocusableInTouchMode(true);
				edit.requestFocus(); }
			return false; }};

	public void setViewVisible() {
		view.setVisibility(View.VISIBLE);}
	public void setViewInVisible() {
		view.setVisibility(View.INVISIBLE);}
	public void setButtonName(String name) {
		send.setText(name);}
	@XMLid(R.id.buttonIntegral)	Button buttonIntegral = null;	
	@XMLid(R.id.viewIntegral) LinearLayout viewIntegral = null;
	@XMLid(R.id.question_horizon_listview) HorizontalListView question_horizon_listview = null;     
	String isDisable="";
	
	/**
	 * Each tick shrinks the meter by the current level. For example, with voiceHeight 120 and
	 * level 15000, the height is 120 - 120*15000/30000 = 60. The runnable reposts itself 100 ms
	 * later, so setting showVoice to 0 ends the chain at the next tick.
	 */
	Runnable clockVoice = new Runnable() { public void run() { if (showVoice != 0) {
        voiceLength++;
        int level = recordVoice.getVoice();
        ViewGroup.LayoutParams pars = imgVoice.getLayoutParams();
        if (voiceHeight <= 0)voiceHeight = imgVoice.getHeight();
        pars.height = voiceHeight - voiceHeight * level / 30000;
        imgVoice.setLayoutParams(pars);
        textVoice.setText(voiceLength / 10 + "\"");
        handler.postDelayed(clockVoice, 100); }}};
    


	/**
	 * Recording starts on press and stops on release or cancel. A hold shorter than ten ticks,
	 * where voiceLength / 10 is 0, is discarded through rerecord. Returning false leaves the
	 * button's own touch handling in place.
	 */
	View.OnTouchListener onButtonRecoed = new View.OnTouchListener() { public boolean onTouch(View v, MotionEvent event) {
			if (recordVoice.mMediaRecorder == null) Global.msg("无法录音!"); else {
				hasRecord=true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					buttoRecord.setText("松开结束");
					record_view.setVisibility(View.VISIBLE);
					// clockVoice is run directly once to draw the first frame; after that it
					// reschedules itself.
					showVoice = 1;voiceLength = 0; clockVoice.run();
					try {recordVoice.Start(Global.getDataDir()+voiceFile);} catch (Exception e) {Global.msg(e.getMessage());e.printStackTrace();}}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					buttoRecord.setText("请按住说话");
					record_view.setVisibility(View.INVISIBLE);recordRes.setVisibility(View.VISIBLE);
					buttoRecord.setVisibility(View.INVISIBLE);playSound.textViewTime.setText(voiceLength / 10 + "\"");
					showVoice = 0;recordVoice.Stop();
					if(voiceLength/10<1){
						Global.msg("时间太短,请重新录音!");
						rerecord();}}}
			return false; }};


	   public boolean hasRecord=false;   
		/**
		 * The path is relative to Global.getDataDir(); recording, playback, getVoice and
		 * deleteRecord all build the same full path from it.
		 */
		public String voiceFile = "ask_record.mp4";
		View.OnClickListener voicePlayListen = new View.OnClickListener() {
			public void onClick(View v) {
				playSound.play(Global.getDataDir()+voiceFile); }};
		PlaySoundView playSound;
		TextView textVoice;ImageView imgVoice;
		public void deleteRecord() {
			File fi = new File(Global.getDataDir() + voiceFile);
			if (fi.exists()) fi.delete();}
		/**
		 * Returns the voice panel to its record state: stops playback, deletes the clip, clears
		 * hasRecord and hides the result row.
		 */
		public void rerecord() {
	        playSound.stopPlay();deleteRecord();hasRecord=false;
			recordRes.setVisibility(View.INVISIBLE);
			buttoRecord.setVisibility(View.VISIBLE); }

    /**
     * Cropped image path, empty when there is none. The preview's delete dialog and clearFile both
     * reset it.
     */
    public String picFile = "";
	public static final String cameraFile = "camera.jpg";
	Activity act;
	}
