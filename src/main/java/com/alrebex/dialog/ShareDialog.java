/*
 * Shows a full-width share sheet pinned to the bottom of the screen, with five icon slots whose
 * meaning depends on the public fields question, topic and type. Callers must set these fields
 * before show(), because onCreate reads them once to relabel the slots. A single click listener
 * matches the tapped icon against each slot's first child and branches on the same fields.
 * Depending on the branch, it starts login, opens a donation, invite or select dialog, launches
 * WXEntryActivity after setting its static fields, or builds a Bundle with paramsQQ or paramsQzone
 * and hands it to the Tencent SDK on a new thread. parseString reads the share result, and a
 * successful share of the plain app invite, with no question and no topic, calls
 * UserInfo.setAddIntegral.
 */
package com.alrebex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.data.model.IDataRes;
import com.data.model.Ques;
import com.data.model.Topic;
import com.data.model.UserInfo;
import com.df.global.Global;
import com.df.global.Ifunc2;
import com.df.global.QQ;
import com.df.global.Var;
import com.tellarix.xueba.ActFriend;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.TitleView;
import com.tellarix.xueba.wxapi.WXEntryActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.alrebex.activity.main.LoginActivity;
import com.alrebex.database.GradeCourse;
import com.alrebex.util.HttpUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialog extends Dialog{

	private LinearLayout qq = null ;
	private LinearLayout qzone = null ;
	private LinearLayout weixin = null ;
	private LinearLayout circle = null ;
	private QQ qqMain = null ;
	/**
	 * Two rows of the layout; in invite mode (type true) the second row is hidden, leaving only
	 * slots from the first.
	 */
	View shareOne ;
	View shareTwo ;
	
	/**
	 * Each slot is a LinearLayout whose child 0 is the clickable ImageView and child 1 the
	 * TextView label; onCreate and the click listener both depend on that child order.
	 */
	LinearLayout share1 ;
	LinearLayout share2 ;
	LinearLayout share3 ;
	LinearLayout share4 ;
	LinearLayout share5 ;
	TextView textViewTit;
	TextView textViewTit2;
	Activity activity;
	Context context;
	private TitleView titleView;
	
	/**
	 * Stores the activity that the QQ and Qzone share calls, DialogSelect and the nested invite
	 * dialog receive.
	 */
	public ShareDialog(Activity activity,Context context, int theme) {
		super(context, theme);
		this.activity = activity;
		this.context = context;
	}
	/**
	 * Read by onCreate and the listener: question selects the question layout, topic the topic
	 * share, and type true the invite layout opened from slot 2.
	 */
	public Ques question = null ;
	public Topic topic = null ;
	public boolean type = false ;
	ImageView imageCancel ;
	View shareCancel ;
	/**
	 * Sets only context; activity stays null here, and activity is what the share and select paths
	 * pass on.
	 */
	public ShareDialog(Context context, int theme) {
		super(context, theme);
		
		this.context = context ;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.question_share_dialog);
		
		Window window = getWindow() ;
		window.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置 
        window.setWindowAnimations(R.style.select_pic_style);  //添加动画 
        // MATCH_PARENT width with WRAP_CONTENT height makes the sheet span the screen bottom at
        // its own content height.
        LayoutParams l = window.getAttributes(); 
        l.width = LayoutParams.MATCH_PARENT;
        l.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(l); 
        
		// Initialised here, before any click can reach the share methods that use QQ.mTencent.
		qqMain = new QQ() ;
		QQ.init(context) ;
		
		shareOne = findViewById(R.id.ques_share_1);
		shareTwo = findViewById(R.id.ques_share_2);
		
		share1 = (LinearLayout)findViewById(R.id.linear_share_1) ;
		share2 = (LinearLayout)findViewById(R.id.linear_share_2) ;
		share3 = (LinearLayout)findViewById(R.id.linear_share_3) ;
		share4 = (LinearLayout)findViewById(R.id.linear_share_4) ;
		share5 = (LinearLayout)findViewById(R.id.linear_share_5) ;
		textViewTit = (TextView)findViewById(R.id.textViewTit) ;
		textViewTit2 = (TextView)findViewById(R.id.textViewTit2) ;
		
		
		((ImageView)share1.getChildAt(0)).setOnClickListener(listener) ;
		((ImageView)share2.getChildAt(0)).setOnClickListener(listener) ;		
		((ImageView)share3.getChildAt(0)).setOnClickListener(listener) ;
		((ImageView)share4.getChildAt(0)).setOnClickListener(listener) ;
		((ImageView)share5.getChildAt(0)).setOnClickListener(listener) ;
		
		imageCancel = (ImageView)findViewById(R.id.share_cancel_image) ;
		shareCancel = findViewById(R.id.share_cancel_line) ;
		
		// Invite layout: slots 1 to 3 get the share_fan, share_qq and share_weixin icons, the
		// second row and the cancel line are hidden, and the image cancel button is shown instead.
		if( type ) {
			( (ImageView)share1.getChildAt(0) ).setImageResource(R.drawable.share_fan);
			( (TextView)share1.getChildAt(1) ).setText("我的粉丝");
			
			( (ImageView)share2.getChildAt(0) ).setImageResource(R.drawable.share_qq);
			( (TextView)share2.getChildAt(1) ).setText("QQ好友");
			
			( (ImageView)share3.getChildAt(0) ).setImageResource(R.drawable.share_weixin);
			( (TextView)share3.getChildAt(1) ).setText("微信好友");
			
			shareTwo.setVisibility(View.GONE) ;
			shareCancel.setVisibility(View.GONE) ;
			imageCancel.setVisibility( View.VISIBLE ) ;
		}
		
		// Without a question, slots 1 and 2 become the QQ and weixin friend entries; slot 5 is
		// hidden with INVISIBLE (keeping its space) only when topic is also null, since it then
		// has nothing to select.
		if( question == null ) {
			( (ImageView)share1.getChildAt(0) ).setImageResource(R.drawable.share_qq);
			( (TextView)share1.getChildAt(1) ).setText("QQ好友");
			
			( (ImageView)share2.getChildAt(0) ).setImageResource(R.drawable.share_weixin);
			( (TextView)share2.getChildAt(1) ).setText("微信好友");
			if( topic == null )
			share5.setVisibility(View.INVISIBLE) ;
			
		}
		
		// Both cancel controls just dismiss; which one is visible depends on type.
		shareCancel.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		}) ;
		
		imageCancel.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		}) ;
		
		
		super.onCreate(savedInstanceState);
	}
	/**
	 * The two text views are assigned in onCreate, so this must be called after the dialog is
	 * shown.
	 */
	public void showText( String label , String value ){
		textViewTit.setVisibility( View.VISIBLE );
		textViewTit.setText( label );
		textViewTit2.setVisibility( View.VISIBLE );
		textViewTit2.setText( value );
	}
	/**
	 * Target link for the plain app invite share in both paramsQQ and paramsQzone.
	 */
	public static String getUrl(){
		return "http://app.qq.com/#id=detail&appid=YOUR_QQ_APP_ID";
	}
	/**
	 * Identifies the tapped slot by comparing v by reference to each slot's child 0, so one
	 * listener serves all five icons.
	 */
	private View.OnClickListener  listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Slot 1: invite fans in type mode, donation when a question is set, otherwise a QQ
			// share.
			if( v == share1.getChildAt(0) ) {
				if( type ) {
					if( Var.isLogin() == false ) {
						context.startActivity(new Intent(context,LoginActivity.class));
						ShareDialog.this.dismiss();
					}
					else{
						// Dismisses first, then opens the multi-select picker with "fan"; the
						// callback receives the selection string and the picker activity, which
						// owns the loading dialog.
						ShareDialog.this.dismiss();
						ActFriend.createMutiSelect(context,"fan", new Ifunc2<String ,ActFriend>() {
							@Override
							public void run(String str , ActFriend act ) {
								
								final DialogLoad dl = new DialogLoad(act,"邀请中...");
								dl.show() ;
								
								// Takes the publisher's own uid, as a whole entry, out of the
								// comma-terminated selection so the asker is not invited to their own question.
								str	= (","+str).replace(","+question.published_uid+",", ",").substring(1);
								// The loading dialog is closed and error_msg shown whatever
								// error_code is, so the server message reports both success and
								// failure.
								Ques.inviteUser(str ,question.question_id+"", new IDataRes() {
									@Override
									public void run(String data, String error_msg, int error_code) {

										dl.close() ;
										Global.msg( error_msg );
									}
								}) ;
							}
						});
					}
				}
				else if(question != null){
					if( Var.isLogin() == false ) {
						context.startActivity(new Intent(context,LoginActivity.class));
						ShareDialog.this.dismiss();
					}
					else{
						// A nonzero best_answer means an answer has been chosen, so donation is
						// refused.
						if( question.best_answer != 0 ){
							Global.showToast("问题已解决，不需捐助");
							ShareDialog.this.dismiss() ;
						}
						else {
							DonationDialog dg = new DonationDialog(context ,R.style.dialog)  ;
							// question is static on DonationDialog, so it is assigned before
							// show() and is shared by every DonationDialog instance.
							DonationDialog.question = question ;
							dg.show() ;
							
							ShareDialog.this.dismiss() ;
						}
					}
				}
				else {
					// question is null here, so paramsQQ builds either the app invite or the topic
					// share.
					Bundle params = paramsQQ() ;
					doShareToQQ(params);
					ShareDialog.this.dismiss() ;
				}
			}
			
			
			
			else if( v == share2.getChildAt(0) ) {
				
				// Slot 2: QQ share of the question in type mode, a nested invite-mode ShareDialog
				// when a question is set, otherwise the weixin friend share.
				if( type ) {
					Bundle params = paramsQQ() ;
					doShareToQQ(params);
				}
				else if( question != null ) {
					// The nested dialog reuses this dialog's activity and context, so its share
					// and invite paths behave as from the caller.
					ShareDialog shareDg = new ShareDialog(activity,context,R.style.dialog) ;
					shareDg.type = true ;
					shareDg.question = question ;
					shareDg.topic = null ;
					shareDg.show() ;
				}
				else{
					// WXEntryActivity is fed through static fields; type is true here and in slot
					// 3, false in slot 4.
					context.startActivity( new Intent( context, WXEntryActivity.class )) ;
					WXEntryActivity.type = true ;
					WXEntryActivity.topic = topic ; 
					WXEntryActivity.question = question ; 
					ShareDialog.this.dismiss() ;
				}
					
				// Runs after every branch of slot 2, so the sheet closes in each case.
				ShareDialog.this.dismiss() ;
			}
			
			else if( v == share3.getChildAt(0) ) {
				// Slot 3: the weixin friend share in type mode, otherwise a Qzone share.
				if( type ) {
					context.startActivity( new Intent( context, WXEntryActivity.class )) ;
					WXEntryActivity.type = true ;
					WXEntryActivity.topic = topic ; 
					WXEntryActivity.question = question ; 
				}
				else {
					Bundle qzone = paramsQzone();
					doShareToQzone(qzone);
				}
				
				ShareDialog.this.dismiss() ;
			}

			else if( v == share4.getChildAt(0) ) {
				// Slot 4 always opens WXEntryActivity with type false, whatever question and topic
				// hold.
				context.startActivity( new Intent( context, WXEntryActivity.class )) ;
				WXEntryActivity.type = false ;
				WXEntryActivity.topic = topic ; 
				WXEntryActivity.question = question ; 
				
				ShareDialog.this.dismiss() ;
			}
			else if( v == share5.getChildAt(0) ) {
				
				
				// question and topic are checked in turn; a missing login starts LoginActivity and
				// returns before any select dialog opens.
				if( question != null ) {
					if( Var.isLogin() == false ) {
						context.startActivity(new Intent(context,LoginActivity.class));
						ShareDialog.this.dismiss();
						return ;
					}
					DialogSelect dialog = new DialogSelect(activity) ;
					dialog.showQuestion( question.question_id );
					ShareDialog.this.dismiss() ;
				}
				if( topic != null ) {
					if( Var.isLogin() == false ) {
						context.startActivity(new Intent(context,LoginActivity.class));
						ShareDialog.this.dismiss();
						return ;
					}
					DialogSelect dialog = new DialogSelect(activity) ;
					dialog.showTopic( topic.tid );
					ShareDialog.this.dismiss() ;
				}
			}
		}
	};
	
	/**
	 * Builds the Qzone request for the app invite, a topic, or a question; every case sets
	 * req_type 1 and passes imageUrl as a one-element list.
	 */
	private Bundle paramsQzone(){
		Bundle qzone = new Bundle();
		if( question == null ) {
			if( topic == null ){
			qzone.putInt("req_type", 1);
			qzone.putString("title", getInviteStr() );
			qzone.putString("summary", getContentStr() );
			qzone.putString("targetUrl", getUrl() );
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add( context.getResources().getString(R.string.share_apk_imageUrl)) ;
			qzone.putStringArrayList("imageUrl", imageUrls);
			}
			else{
				String imageUrl = topic.getImage() ;
				String title = context.getResources().getString(R.string.tip_share_topic) + "\n" + topic.title ;
				String content = topic.content ;
				// Null or whitespace-only topic content falls back to tip_invite_summary.
				if( content == null || content.trim().length() <= 0 )
					content = context.getResources().getString(R.string.tip_invite_summary);

				// A 250-character title is cut to its first 190 characters; content over 590 is
				// cut to 590.
				if( title.length() > 200 ) title = title.substring(0,190);
				if( content.length() > 590 ) content = content.substring(0, 590);
				// An empty or null image falls back to the app image resource.
				if( imageUrl == null || imageUrl.length() <1 ) imageUrl = context.getResources().getString(R.string.share_apk_imageUrl) ;
				
				qzone.putInt("req_type", 1);
				qzone.putString("title",title);
				qzone.putString("summary", content );
				qzone.putString("targetUrl", ""+HttpUtils.mainUrl+"topic_info/"+topic.tid );
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(imageUrl);
				qzone.putStringArrayList("imageUrl", imageUrls);
			}
		}
		else {
			// 分享提问
			String summary = question.question_content;
			String imageUrl = question.getImage() ;
			
			// Only summaries longer than 590 characters are cut; null content is not handled here.
			if( summary.length() > 590 ) summary = summary.substring(0,590) ;
			if( imageUrl == null || imageUrl.length() <1 ) imageUrl = context.getResources().getString(R.string.share_apk_imageUrl) ;
			
			String info = context.getResources().getString(R.string.tip_share_question) ;
			// Grade name and course name are joined and passed as the one argument to
			// String.format on tip_share_question.
			String subjectName = GradeCourse.getGradeName(question.grade_id) + GradeCourse.getCourseName( question.subject_id ) ;
			String title = String.format(info, subjectName);
			qzone.putInt("req_type", 1);
			qzone.putString("title",title);
			qzone.putString("summary",summary);
			qzone.putString("targetUrl", ""+HttpUtils.mainUrl+"question/"+question.question_id );
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(imageUrl);
			
			qzone.putStringArrayList("imageUrl", imageUrls);
		}
		
		return qzone ;
	}
	public static String getInviteStr(){
		return "[学霸问答]下载有礼!";
	}
	public static String getContentStr() {
		// Reads Var.user.invite_code, so a user object must be loaded before an invite share is
		// built.
		return "我的邀请码是:"+Var.user.invite_code+",身边有学霸,作业考试都不怕!";
	}
	/**
	 * Builds the QQ request with the same three cases as paramsQzone, but with tighter limits, a
	 * single imageUrl string and tip_invite_question as the question title.
	 */
	private Bundle paramsQQ() {
		Bundle params = new Bundle();
		if( question == null ){
			if( topic == null ) {
				params.putInt("req_type", 1);
				params.putString("title", getInviteStr() );
				params.putString("summary", getContentStr() );
				params.putString("targetUrl", getUrl() );
				String imageUrl = context.getResources().getString(R.string.share_apk_imageUrl) ;
				params.putString("imageUrl", imageUrl);
			}
			else {
				String title = context.getResources().getString(R.string.tip_share_topic) + "\n" + topic.title ;
				String content = topic.content ;
				String imageUrl = topic.getImage() ;
				
				// A title over 30 characters keeps its first 29; content over 40 keeps its first
				// 39, so a 45-character summary becomes 39 characters.
				if( title.length() > 30 ) title = title.substring(0,29);
				if( content == null || content.trim().length() <= 0 ) content = context.getResources().getString(R.string.tip_invite_summary);
				if( content.length() > 40 ) content = content.substring( 0, 39);
				if( imageUrl == null || imageUrl.length() <1 ) imageUrl = context.getResources().getString(R.string.share_apk_imageUrl);
				
				
				
				params.putInt("req_type", 1);
				params.putString("title", title );
				params.putString("summary", content );
				params.putString("targetUrl", ""+HttpUtils.mainUrl+"topic_info/"+topic.tid );
				params.putString("imageUrl", imageUrl);
			}
		}
		else {
			// 分享提问
			String summary = question.question_content;
			String imageUrl = question.getImage() ;
			
			if( summary.length() > 40 ) summary = summary.substring( 0, 39);
			if( imageUrl == null || imageUrl.length() <1 ) imageUrl = context.getResources().getString(R.string.share_apk_imageUrl) ;

			params.putInt("req_type", 1);
			
			String info = context.getResources().getString(R.string.tip_invite_question) ;
			String subjectName = GradeCourse.getGradeName(question.grade_id) + GradeCourse.getCourseName( question.subject_id ) ;
			String title = String.format(info, subjectName);
			params.putString("title", title );
			params.putString("summary", summary );
			params.putString("targetUrl", ""+HttpUtils.mainUrl+"question/"+question.question_id );
			params.putString("imageUrl", imageUrl);
		}
		
		return params ;
	}
	/**
	 * Runs the SDK call on a new thread; only onComplete reacts, so cancel and error show nothing.
	 */
	private void doShareToQzone(final Bundle params) {
		new Thread( new Runnable(){
			@Override
			public void run() {
				QQ.mTencent.shareToQzone(activity, params, new IUiListener(){
					@Override
					public void onCancel() {
					}
					@Override
					public void onComplete(Object response) {
						// ret 0 means success; only the plain invite share adds integral, with
						// argument 1 here and 0 on the QQ path.
						if( parseString(response.toString()) == 0 ) {
							if( question == null && topic == null ) {
								Global.showToast( activity.getResources().getString(R.string.share_success) );
								UserInfo.setAddIntegral( 1 );
							}
							else {
								Global.showToast( activity.getResources().getString(R.string.share_success) );
							}
						}
						else {
							Global.showToast( activity.getResources().getString(R.string.share_failed) );
						}
					}
					
					@Override
					public void onError(UiError e) {
					}
				});
			}
		}).start() ;
	}
	
	// Reads the "ret" code from a share response; -1 if it cannot be parsed
	public static int parseString(String str){
		// Stays -1 when the text is not JSON or has no integer "ret", since getInt throws
		// JSONException, which is caught.
		int iRet = -1 ;
		try {
		JSONObject obj = new JSONObject(str) ;
		if( obj != null ){
			iRet = obj.getInt("ret");
		}
		}
		catch( JSONException e ) {
			
		}
		return iRet ;
	}
	
	/**
	 * Same flow as doShareToQzone, but uses shareToQQ and passes 0 to setAddIntegral on a
	 * successful app invite.
	 */
	private void doShareToQQ(final Bundle params) {
		new Thread( new Runnable(){
			@Override
			public void run() {
				QQ.mTencent.shareToQQ(activity, params, new IUiListener(){
					@Override
					public void onCancel() {						
					}
					@Override
					public void onComplete(Object response) {
						if( parseString(response.toString())==0 ) {
							if( question == null && topic == null ) {
								Global.showToast( activity.getResources().getString(R.string.share_success) );
								UserInfo.setAddIntegral( 0 );
							}
							else {
								Global.showToast( activity.getResources().getString(R.string.share_success) );
							}
						}
						else {
							Global.showToast( activity.getResources().getString(R.string.share_failed) );
						}
					}

					@Override
					public void onError(UiError e) {
					}
				});
			}
		}).start() ;
	}
	
	/**
	 * Shows the string resource with the given id as a long toast on the dialog's context.
	 */
	private void showToast(int id) {
		String string = context.getResources().getString(id) ;
		Toast.makeText(context, string, Toast.LENGTH_LONG).show();
	}
}
