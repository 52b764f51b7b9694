/*
 * Plays a voice clip from a local path or a remote URL when a view is tapped, and animates the
 * view's image while the clip plays or downloads. initPlay binds a new PlaySoundView to a view,
 * and play either stops the clip or starts it, downloading remote files first. The static instance
 * points at the view whose clip is playing, so starting any clip, or a recording, stops the one
 * before it. Two Runnables on one Handler drive the frame animations, and each stops itself once
 * its counter is set back to zero.
 */
package com.tellarix.xueba.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.IBoolRes;
import com.df.global.Global;
import com.tellarix.xueba.R;

public class PlaySoundView {
	/**
	 * Playing frames, which playVoicePic steps through every 200 ms.
	 */
	static int picList[] ={R.drawable.tts_playing00,R.drawable.tts_playing01,R.drawable.tts_playing02,R.drawable.tts_playing03 };
	/**
	 * Loading frames, shown every 100 ms while a remote file downloads.
	 */
	static int procList[] ={R.drawable.sapi_loading_001_b,R.drawable.sapi_loading_003_b,
			R.drawable.sapi_loading_005_b,R.drawable.sapi_loading_007_b,R.drawable.sapi_loading_009_b,
			R.drawable.sapi_loading_011_b};
	
	/**
	 * Set only after a player has started, and cleared by stopPlay.
	 */
	public static PlaySoundView instance = null; 
	
	
	View mainView;
	/**
	 * Zero means idle. Otherwise it holds the next playing frame plus one and cycles 1, 2, 3, 4,
	 * 1.
	 */
	int voicePicI = 0;
	int procPicI = 0;
	Activity mainAct = null;
	
	/** Made when a play starts and released when it stops, so a view only shown holds no player. */
	MediaPlayer player = null;
	MediaPlayer.OnCompletionListener onCompletion;
	Handler handler = new Handler();
	public TextView textViewTime = null;
	public ImageView imageViewPlay = null;
	public LinearLayout viewPlay = null;
	public PlaySoundView(Activity act,View v)
	{
		mainAct = act;
		mainView = v;
		initView(v);
		onCompletion = new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlay();
			}
		};
	}
	
	void initView(View v)
	{
		viewPlay = (LinearLayout) v.findViewById(R.id.viewPlay);
		textViewTime = (TextView) v.findViewById(R.id.textViewTime);
		imageViewPlay = (ImageView) v.findViewById(R.id.imageViewPlay);
	}
	
	public static void initPlay(Activity act,final String file,View showView)
	{
		// A null or empty path hides the view, so it never offers a clip.
		if(file==null||file.length()<=0)
		{
			showView.setVisibility(View.GONE);
			return;
		}
		showView.setVisibility(View.VISIBLE);
		stopInstance();
		final PlaySoundView playSound = new PlaySoundView(act, showView);
		Global.setOnTouchClick(showView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound.play(file);
			}
		});
	}
	
	public static void stopInstance(){
		if(instance!=null)
			instance.stopPlay();
	}
	
	void startPlay(String file)
	{
		voicePicI=1;
		playVoicePic.run();
		try{
		player = new MediaPlayer();
		player.setOnCompletionListener(onCompletion);
		player.setDataSource(file);
		player.prepare();
		player.start();
		// Shows the duration in whole seconds: a 12500 ms clip shows 12 followed by a double quote
		// mark.
		textViewTime.setText(getLen()/1000+"\"");
		instance = this;
		}catch(Exception e)
		{
			// Resetting the counter makes the animation started above halt on its next tick, back
			// on the first frame.
			stopPlay();
			Global.msg("播放失败");
		}
	}
	void startProc()
	{
		procPicI = 1;
		playProcessPic.run();
	}
	
	
	Runnable playVoicePic = new Runnable() {
		
		@Override
		public void run() {
			// A zero counter ends the loop: the idle frame is set and nothing is posted again.
			if(voicePicI==0)
				imageViewPlay.setImageResource(picList[0]);
			else{
				imageViewPlay.setImageResource(picList[voicePicI-1]);
				voicePicI++;
				if(voicePicI>=5) voicePicI=1;
				handler.postDelayed(this, 200);
			}
		}
	};
	
	Runnable playProcessPic = new Runnable() {
		
		@Override
		public void run() {
			if(procPicI==0)
				imageViewPlay.setImageResource(picList[0]);
			else{
				imageViewPlay.setImageResource(procList[procPicI-1]);
				procPicI++;
				if(procPicI>=procList.length) procPicI=1;
				handler.postDelayed(this, 100);
			}
		}
	};
	
	public void stopPlay()
	{
		voicePicI =0;
		if(player!=null){
			player.release();
			player = null;
		}
		instance = null;
	}
	
	public boolean isPlay()
	{
		return voicePicI>0;
	}
	
	public int getLen()
	{
		return player.getDuration();
	}
	
	/**
	 * Must be set before play, because startPlay gives onCompletion to each new player. The
	 * wrapper still releases the player before it calls l.
	 */
	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l)
	{
		onCompletion = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlay();
				l.onCompletion(mp);
			}
		};
	}
	
	public void play(String file)
	{
		// A tap while a clip is playing stops it instead of restarting it.
		if(voicePicI>0)
		{
			stopPlay();
		}
		else
		{
			if(instance!=null)
				instance.stopPlay();
			if(file.contains("http://") || file.contains("https://"))
			{
				// A positive procPicI means a download is already under way, so more taps start no
				// second one.
				if(procPicI<=0)
				{
					startProc();
					Ele.downCache(file, new IBoolRes() {
						
						@Override
						public void run(boolean state, String msg) {
							// Zeroing stops the loading animation whatever the result.
							procPicI=0;
							if(!state){
								Global.msg(msg);
								return;
							}
							// If another clip started during the download, this one is not played.
							if(instance==null)
								startPlay(msg);
							else
								procPicI=0;
						}
					}, null);
				}
			}
			else startPlay(file);
		}
	}
}
