/*
 * Shows one private-message conversation and sends replies to it. createIntent hands the
 * conversation to the new instance through a callback registered with Sys.addIntentPara, and
 * onCreate builds the message list adapter and title from that dialog field. While started, the
 * activity is registered in Var.chatMap under the conversation id, and updateSend appends a
 * message on the UI thread. Opening the screen loads the first page of 20 messages, and pulling
 * the header fetches older pages offset by the number already shown.
 */
package com.alrebex.activity.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.data.model.IDataListRes;
import com.data.model.IDataRes;
import com.data.model.Inbox;
import com.data.model.InboxDialog;
import com.df.global.Global;
import com.df.global.Ifunc1;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.Var;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.PullToRefreshView;
import com.view.model.Chat_to_item;
import com.alrebex.dialog.DialogLoad;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ChatActivity extends SysActivity implements PullToRefreshView.OnHeaderRefreshListener{
   
   
	private PullToRefreshView   pullToRefreshView;
	private Button sendButton = null;
	
	/*发送的内容*/
	private EditText contentEditText = null;
	private ListView       chatListView  = null;
	
	private TextView  title=null;
	private Button backButton = null;
	/**
	 * Starts as an empty InboxDialog; the callback from createIntent replaces it with the
	 * conversation to display.
	 */
	public InboxDialog dialog=new InboxDialog();
	ListViewEx<Inbox> listEx;

	/*从网络加载html中的图片*/
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable d = null;
			try {
				URL url = new URL(source);
				URLConnection conn = url.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				d = Drawable.createFromStream(is, "111");
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (d != null) {
				d.setBounds(1, 1, 45, 45);
			}
			return d;
		}
	};

	@Override
    public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(0,R.anim.base_slide_right_out);
		this.finish();
	}

    /**
     * The Ifunc1 callback receives the ChatActivity instance and assigns the given conversation to
     * its dialog field.
     */
    public static Intent createIntent(Context cont, final InboxDialog inbox) {
        Intent intent = new Intent(cont, ChatActivity.class);
        Sys.addIntentPara(intent, new Ifunc1<ChatActivity>() {
            public void run(ChatActivity res) {
            	res.dialog = inbox;
            }
        });
        return intent;
    }

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.chat_activity);		
		
		//获得界面中的按钮、输入框、listview
		title=(TextView)findViewById(R.id.chat_title);
		backButton=(Button)findViewById(R.id.chat_back);
		contentEditText = (EditText)findViewById(R.id.chat_edit_content);		//说话内容
		sendButton = (Button)findViewById(R.id.chat_send_message);				//发送按钮
		chatListView = (ListView)findViewById(R.id.chat_listview);				//对话listview
        
        // The adapter is built from dialog, so dialog must already hold the conversation here.
        listEx = Chat_to_item.newListViewEx(this,chatListView,dialog);

        title.setText("与"+dialog.user_name);
        
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.chat_list_pull);
        pullToRefreshView.hideFooter();
        pullToRefreshView.setOnHeaderRefreshListener(this);
		sendButton.setOnClickListener(new onClickListenerImpl());
		initData(true);
		contentEditText.setOnTouchListener(new OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {
                // On touch-down the list is refreshed and jumps to its last row so the newest
                // message is visible. Returning false lets the EditText still handle the touch
                // itself.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    //让listview显示最新的一条数据
                    if((listEx.size()-1) >= 0)
                    {
                    	listEx.update();
                    	chatListView.setSelection(listEx.size()-1);
                    }
                    //将输入框设置为焦点
                    contentEditText.setFocusable(true); 
                    contentEditText.setFocusableInTouchMode(true);
                    contentEditText.requestFocus();
                }
                return false;
            }
        });
	
		backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				onBackPressed();
			}
		});

	}
	
	private class onClickListenerImpl  implements View.OnClickListener {
		
		/**
		 * The receiver id comes from the intent's SENDERID long extra and is 0 when that extra is
		 * absent. Sending to oneself is refused by comparing both ids as decimal strings.
		 */
		public void onClick(View v) {
			String receiveUid = null;
			String content = contentEditText.getText().toString();
			if(content.equals("")){
				Toast.makeText(ChatActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
			}
			else{
				String uid=Var.user.uid+"";
				//接受者的ID
				receiveUid= getIntent().getLongExtra("SENDERID", 0)+"";
				if(uid.equals(receiveUid)){
					Toast.makeText(ChatActivity.this, "亲,不能给自己发私信", Toast.LENGTH_SHORT).show();
				}
				else{
					send(uid,receiveUid);
				}
			}
		}
	}
	/**
	 * The loading dialog stays up until the callback runs. A negative status shows the returned
	 * message and keeps the typed text; otherwise the box is cleared. The sent message is not
	 * added to the list here.
	 */
	private void send(String uid,String receiveUid){
		String message = contentEditText.getText().toString();
		final DialogLoad upLoad = new DialogLoad(this,"发送中...");
		upLoad.show();
		Inbox.send(uid, receiveUid, message, new IDataRes(){
			public void run(String data,String msg,int status){
				upLoad.close();
				if(status<0){
					Global.msg(msg);
				}
				else{
					contentEditText.setText("");
				}
			}
		});
	}
	/**
	 * Posts through Global.runOnUi, so it can be called from any thread. It appends the message at
	 * the end and scrolls to it.
	 */
	public void updateSend(Inbox inbox){
        //更新数据list更新ui
        Global.runOnUi(new Runnable (){

            public void run() {
            	listEx.add(inbox);
                //更新数据
            	listEx.update();
                //listview最后一条滚动显示
            	chatListView.setSelection(listEx.size()-1);
            }

        });
    }
	
	/**
	 * Both the put and the matching remove in onStop lock the map itself, so Var.chatMap holds
	 * this chat only between onStart and onStop.
	 */
	protected void onStart(){
		synchronized (Var.chatMap) {
			Var.chatMap.put(dialog.id, this);
		}
		super.onStart();
	}
	protected void onStop(){
		synchronized (Var.chatMap) {
			Var.chatMap.remove(dialog.id);
		}
		super.onStop();
	}
	
	/**
	 * Requests 20 messages starting at offset listEx.size(), which is 0 on the first call. The
	 * loop appends the received items from last to first: with 3 items it adds indices 2, 1, 0. A
	 * non-zero status is ignored without any message.
	 */
	private void initData(final boolean bottom){		
		Inbox.getListByDialogId(Integer.parseInt(Var.user.uid+""), dialog.id, listEx.size(), 20, new IDataListRes<Inbox>(){
			public void run(ArrayList<Inbox> list,String msg,int status){
				if(status==0){
					for(int i=0;i<list.size();i++){
						listEx.add(list.get(list.size()-i-1));
					}
					listEx.update();
					contentEditText.setText("");
					if(bottom){
						chatListView.setSelection(listEx.size()-1);
					}
				}
			}
		});
	}

	/**
	 * The offset equals the current count, so with 20 messages shown the next request starts at
	 * 20. An empty result shows the no-more toast, and flag ends the header refresh animation.
	 */
	private void loadMore(final boolean flag){
		Inbox.getListByDialogId(Integer.parseInt(Var.user.uid+""), dialog.id, listEx.size(), 20, new IDataListRes<Inbox>() {
			
			@Override
			public void run(ArrayList<Inbox> list, String msg, int status) {
				if(status==0){
					// Older messages come newest first, so they are reversed as they are inserted
					// at position 0 (oldest at the top).
					listEx.addList(0, list, true);
				}
				if(list.size()==0){
					Toast.makeText(ChatActivity.this.getBaseContext(),"没有更多信息了哦",Toast.LENGTH_LONG).show();
				}
				if(flag){pullToRefreshView.onHeaderRefreshComplete();}
			}
		});
	}
	public void onHeaderRefresh(PullToRefreshView view) {
		loadMore(true);
	}

}
