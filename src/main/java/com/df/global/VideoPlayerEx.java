/*
 * Plays a video stored as an ordered list of URL segments as one continuous timeline on a
 * SurfaceView, and drives a seek bar, a play/pause checkbox, a time label and optional overlay
 * views. Two MediaPlayer instances alternate roles: mediaPlayer is the active one that renders and
 * reports, while mediaPlayerOther preloads the next segment once the active one has fully
 * buffered, and playI swaps the two when that segment is requested. Global times are converted to
 * a segment index plus an offset by summing listLength, which starts from the list's durations and
 * takes the real duration once a segment is prepared. replay must be called first to fill the
 * lists, and updateProc then reschedules itself every second on the shared Handler while playback
 * runs.
 */
package com.df.global;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.data.model.Youku;
import com.tellarix.xueba.R;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerEx 
{ 
	/**
	 * Index of the segment being prepared in mediaPlayerOther, or -1 when nothing is preloaded.
	 */
	int nextMediaIndex = -1;
	String mUrl = "";//地址路径
	SurfaceView mSurfaceView = null;
	SeekBar seekbar = null;
	CheckBox play = null;
	TextView texttime = null;
	public TextView seekText = null;
	public ImageView imageViewSeek = null;
	Context mcont;
	MediaPlayer mediaPlayer1;
	MediaPlayer mediaPlayer2;
	MediaPlayer mediaPlayer;
	MediaPlayer mediaPlayerOther;
	int curPlayI = 0;//当前播放的索引值
	/**
	 * Seek bar maximum, read once in the constructor, so a later change to the bar's max is not
	 * picked up here.
	 */
	int procLen = 1000;
	Handler hand = new Handler();
	boolean isOver = false;
	/**
	 * Total length of all segments in milliseconds, as passed to replay; progress, drag clamping
	 * and the time label all scale against it.
	 */
	long allTime = 0;
	int bottomShowTime = 5000;//显示时间
	/**
	 * Hooks for the host: mOnComplete runs after the last segment ends, runLoad when buffering
	 * starts or an http(s) load begins, and runLoadStop when buffering ends, a load finishes or
	 * loading fails.
	 */
	public Runnable mOnComplete;
	public Runnable runLoad;
	public Runnable runLoadStop;
	View bottomView;
	View bottomView2;
	View playMid;
	/**
	 * True between surfaceCreated and surfaceDestroyed; loadOver starts playback only while this
	 * holds.
	 */
	boolean surfaceIsOk = false;
    /**
     * Set by playI and cleared when the player is prepared.
     */
    boolean isLoading = false;
	/**
	 * Parallel lists: listLength.get(i) is the length in milliseconds of the segment at
	 * listVideo.get(i).
	 */
	ArrayList<String> listVideo = new ArrayList<String>();
	ArrayList<Long> listLength = new ArrayList<Long>();
	/**
	 * Both players share the same listeners, so each listener compares its MediaPlayer argument
	 * with mediaPlayer to act only for the visible segment.
	 */
	public VideoPlayerEx(Context cont,SurfaceView surfaceView,SeekBar seek,CheckBox playButton,TextView timeText,View play2,View bottom,View bottom2)
	{  
		bottomView = bottom;
		bottomView2 = bottom2;
		playMid = play2;
	    mcont = cont;
	    mediaPlayer1 = new MediaPlayer();
	    mediaPlayer2 = new MediaPlayer();
		mediaPlayer = mediaPlayer1;
		mediaPlayerOther = mediaPlayer2;
		mSurfaceView = surfaceView;
		seekbar = seek;
		procLen = seekbar.getMax();
		play = playButton;  
		texttime = timeText;
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);    
		mSurfaceView.getHolder().addCallback(onSurface);
		mSurfaceView.getHolder().setKeepScreenOn(true);   
		mSurfaceView.setOnTouchListener(onTouch);   
		seekbar.setOnSeekBarChangeListener (onSeek);
		mediaPlayer1.setOnInfoListener(onMediaInfoListener);
		mediaPlayer2.setOnInfoListener(onMediaInfoListener);
		mediaPlayer1.setOnErrorListener(onMediaError);
		mediaPlayer2.setOnErrorListener(onMediaError);
		mediaPlayer1.setOnCompletionListener(onMediaCompletionListener);
		mediaPlayer2.setOnCompletionListener(onMediaCompletionListener);
		mediaPlayer1.setOnBufferingUpdateListener(onMediaBufferingUpdateListener);
	    mediaPlayer2.setOnBufferingUpdateListener(onMediaBufferingUpdateListener);
	    if(playMid != null)
	    {
	    	// Only checks the checkbox; its change listener then does the actual start.
	    	playMid.setOnClickListener(new Sys.OnClickListener() {
				@Override
				public void run(View vi) throws Exception 
				{
					play.setChecked(true);
				}
			});
	    }
	    // The checkbox holds the play state: checking starts the active player, starts the
	    // progress loop and arms auto-hide, while unchecking cancels auto-hide and pauses.
	    // Throwables, for example from start() on an unprepared player, are swallowed.
	    play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if(playMid != null)
			    {
					if(isChecked)
					{
						playMid.setVisibility(View.GONE);
					}
					else
					{
						playMid.setVisibility(View.VISIBLE);
					}
			    }
				try
				{
					if(isChecked)
					{
						mediaPlayer.start();
						hand.post(updateProc);
						hideBottom();
					}
					else
					{
						hand.removeCallbacks(hideProg);
						if(mediaPlayer.isPlaying())
							mediaPlayer.pause();
					}
				}
				catch (Throwable e) {
				}
			}
		});
	}

	MediaPlayer.OnCompletionListener onMediaCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Only the active player's end moves on; the idle one ends only by a preload error.
			if(mp != mediaPlayer)
				return;
			// With three segments, curPlayI 2 is the last one, so playback ends instead of
			// advancing.
			if(curPlayI >= listVideo.size() - 1)
			{
				playOver();
			}
			else
			{
				curPlayI++;
				// Starts the next segment at offset 0; if it was preloaded, playI swaps players
				// rather than loading it again.
				playI(curPlayI,0,true);
			}
		}
	};
	MediaPlayer.OnInfoListener onMediaInfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) 
		{
			// Buffering events from the preloading player are ignored, so the loading hooks
			// reflect only the visible segment.
			if(mp == mediaPlayer)
			switch (what) 
			{
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				if(runLoad != null)
					runLoad.run();
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				if(runLoadStop != null)
					runLoadStop.run();
				break;
			}
			return false;
		}
	};
	
	MediaPlayer.OnBufferingUpdateListener onMediaBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) 
		{
			if(mp == mediaPlayer)
			{
				// Preloading of the next segment begins only once the current one reports 100%
				// buffered.
				if(percent >= 100)
					prepareNext();
			}
		}
	};
	
	MediaPlayer.OnErrorListener onMediaError = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
            // Returning true marks errors on the active player as handled. For the idle player,
            // false is returned, so MediaPlayer then calls the completion listener, which ignores it.
            if(arg0 == mediaPlayer)
            {
            	// Reported on the UI thread; while a load is pending without a surface, the
            	// failure is dropped silently.
            	mSurfaceView.post(new Runnable() {
					
					public void run() 
					{
						if(!isLoading || surfaceIsOk)
						{
							isLoading = false;
							Sys.msg("播放失败!");
							if(runLoadStop != null)
								runLoadStop.run();
						}
					}
				});
            	return true;
            }
            return false;
		}
    };
    
	SeekBar.OnSeekBarChangeListener onSeek = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			// Seeking is ignored until the active player reports a video width, that is, until it
			// is prepared.
			if(mediaPlayer.getVideoWidth() < 1)
				return;
			seekPos(seekbar.getProgress());
			hideBottom();
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
			// Auto-hide is suspended while the user drags; onStopTrackingTouch re-arms it through
			// hideBottom.
			if(hideProg != null)
				hand.removeCallbacks(hideProg);
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) 
		{
		}
		
	};
	SurfaceHolder.Callback onSurface = new SurfaceHolder.Callback() 
	{
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) 
		{
			// Losing the surface pauses playback and unchecks the box so the UI matches the
			// player.
			surfaceIsOk = false;
			try
			{
	    		if(mediaPlayer.isPlaying())
				{
					mediaPlayer.pause();
					play.setChecked(false);
				}
			}catch (Throwable e) {}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) 
		{   
			surfaceIsOk = true;
			// Only the active player gets the new surface; the idle player receives it when playI
			// swaps roles.
			try{mediaPlayer.setDisplay(holder);}catch (Throwable e) {}
		}
		@Override   
		public void  surfaceChanged(SurfaceHolder  holder, int format,   int width, int  height) 
		{   
			try{mediaPlayer.setDisplay(holder);}catch (Throwable e) {}
		}   
	};

	public int getVideoWidth()
	{
		int r = 0;
		try{r = mediaPlayer.getVideoWidth();}catch(Exception e){}
		return r;
	}
	/**
	 * Walks cumulative segment boundaries to find the segment holding val. With lengths 60000 and
	 * 90000, val 100000 fails segment 0 (0 to 60000) and lands in segment 1 at offset 40000; a
	 * value equal to a boundary matches the earlier segment. A prepared current segment is seeked
	 * in place, and a time past the end restarts from segment 0.
	 */
	public void seekTime(long val,boolean autoPlay)
	{
		long segStart = 0,segEnd = 0;
		for(int i = 0 ; i < listVideo.size(); i++)
		{
			if(i>0)
				segStart += listLength.get(i - 1);
			segEnd += listLength.get(i);
			if(val >= segStart && val <= segEnd)
			{
				if(mediaPlayer.getVideoWidth() > 0 && curPlayI == i)
				{
					mediaPlayer.seekTo((int)(val - segStart));
				}
				else
				{
					playI(i,val - segStart,autoPlay);
				}
				return;
			}
		}
		playI(0,0,autoPlay);
	}
	public void seekPos(int val)
	{
		// Maps bar progress to milliseconds: 250 * 600000 / 1000 = 150000.
		long p = val * allTime/procLen;
		seekTime(p,true);
	}
	public boolean isLoading()
	{
		return isLoading;
	}
	int timeLen = 0;
	long startPos = 0;
	/**
	 * Tap on the video: toggles the overlay, and showing it re-arms auto-hide.
	 */
	void onClick()
	{
		if(bottomView != null)
		{
			if(bottomView.isShown())
			{
				bottomView.setVisibility(View.INVISIBLE);
				bottom2hide();
			}
			else
			{
				showBottom();
			}
		}
	}
	float startX = 0;
	/**
	 * Horizontal drag seeks: the distance passed through Sys.px2dp is halved and used as whole
	 * seconds, and a release with fewer than 2 seconds counts as a tap.
	 */
	View.OnTouchListener onTouch = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) 
		{
			// Without a seek label or before the video is prepared, touches are not consumed.
			if(seekText == null || getVideoWidth() < 1)
			{
				startX = 0;
				timeLen = 0;
				return false;
			}
			boolean bl = true;
			switch (arg1.getAction()) 
			{
			case MotionEvent.ACTION_DOWN:
				startX = arg1.getX();
				timeLen = 0;
				startPos = getCurrentPosition();
				break;
			case MotionEvent.ACTION_UP:
				seekText.setVisibility(View.INVISIBLE);
				imageViewSeek.setVisibility(View.INVISIBLE);
				if(Math.abs(timeLen) < 2)
				{
					onClick();
				}
				else
					seekTime(startPos + (timeLen*1000),true);
				break;
			case MotionEvent.ACTION_MOVE:
				if(startX != 0)
				{
					timeLen = (int)(Sys.px2dp(arg1.getX() - startX)/2);
					if(Math.abs(timeLen) > 1)
					{
						seekText.setVisibility(View.VISIBLE);
						imageViewSeek.setVisibility(View.VISIBLE);
					}
					if(timeLen > 0)
					{
						imageViewSeek.setImageResource(R.drawable.ic_fast_forward);
						// Clamps to the end: startPos 590000, timeLen 30 and allTime 600000 give
						// 620000, so timeLen becomes 10.
						if(startPos + (timeLen*1000) > allTime)
							timeLen = (int)((allTime - startPos) / 1000);
						seekText.setText(formatTime(startPos + (timeLen*1000)) + "/" + formatTime(allTime));
					}
					else
					{
						imageViewSeek.setImageResource(R.drawable.ic_fast_backward);
						if(startPos + (timeLen*1000) < 0)
							timeLen = (int)(startPos / -1000);
						seekText.setText(formatTime(startPos + (timeLen*1000)) + "/" + formatTime(allTime));
					}
				}
				else
				{
					bl = false;
				}
				break;
			}
			return bl;
		}
	};
	/**
	 * The nextMediaIndex guard makes repeated 100% buffering callbacks preload only once; if
	 * setDataSource throws, the index stays set, so that segment is not retried until playI clears
	 * it.
	 */
	void prepareNext()
	{
		if(curPlayI + 1 >= listVideo.size())
			return;
		if(nextMediaIndex < 0)
		{
			try 
			{
				nextMediaIndex = curPlayI + 1;
				final String f = listVideo.get(nextMediaIndex);
				mediaPlayerOther.reset();
				mediaPlayerOther.setDataSource(f);
				mediaPlayerOther.prepareAsync();
			}
			catch (Exception e) 
			{
			}
		}
	}
	void playOver()
	{
		isOver = true;
		// Unchecking the box pauses through the checkbox listener.
		play.setChecked(false);
		if(mOnComplete != null)
			mOnComplete.run();
		hand.removeCallbacks(updateProc);
	}
	/**
	 * Without a prepared video, the current segment is reloaded from its start; otherwise it
	 * resumes.
	 */
	public void play()
	{
		if(mediaPlayer.getVideoWidth() < 1)
		{
			repair();
		}
		else
		{
			// Replaces the estimated segment length with the player's real duration.
			listLength.set(curPlayI, (long)mediaPlayer.getDuration());
			if(play.isChecked())
			{
				mediaPlayer.start();
				// The box is already checked, so its listener will not fire and the progress loop
				// is started directly.
				updateProc.run();
			}
			else
				play.setChecked(true);
		}
	}
	
	void repair()
	{
		playI(curPlayI,0,true);
	}
	
	void bottom2show()
	{
		if(bottomView2 != null)
		{
			bottomView2.setVisibility(View.VISIBLE);
		}
	}
	void bottom2hide()
	{
		if(bottomView2 != null)
		{
			bottomView2.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Fits the video inside width by height while keeping its aspect ratio: a 1920x1080 video
	 * (rate 1.78) in a 1000x1000 area gets 1000x562.
	 */
	public void resizeVideo(final int width,final int height)
	{
		mSurfaceView.post(new Runnable() {
			@Override
			public void run() 
			{
				int w,h;
				float rate,rate2;
				try
				{
					w = mediaPlayer.getVideoWidth();
					h = mediaPlayer.getVideoHeight();
					if(w == 0 || h == 0) return;
					rate = (float)w/h;
					rate2 = (float)width/height;
					if(rate > rate2)
					{
						mSurfaceView.getHolder().setFixedSize(width, (int)(width/rate));
					}else{
						mSurfaceView.getHolder().setFixedSize((int)(height*rate), height);
					}
				}catch(Exception e){}
			}
		});
		
	}
	public void resizeVideo()
	{
		mSurfaceView.post(new Runnable() {
			@Override
			public void run() 
			{
				resizeVideoImm();
			}
		});
	}
	/**
	 * Same fit against the surface's measured size, so it needs a completed layout and the UI
	 * thread; it does nothing while the video size is unknown.
	 */
	void resizeVideoImm()
	{
		int w,h;
		float rate,rate2;
		w = mediaPlayer.getVideoWidth();
		h = mediaPlayer.getVideoHeight();
		if(w == 0 || h == 0) return;
		int w2 = mSurfaceView.getMeasuredWidth();
		int h2 = mSurfaceView.getMeasuredHeight();
		
		rate = (float)w/h;
		rate2 = (float)w2/h2;
		if(rate > rate2)
		{
			mSurfaceView.getHolder().setFixedSize(w2, (int)(w2/rate));
		}else{
			mSurfaceView.getHolder().setFixedSize((int)(h2*rate), h2);
		}
	}
	/**
	 * An empty list leaves the current playback untouched. File times are multiplied by 1000 into
	 * milliseconds, and a positive pos goes through seekTime to find its segment.
	 */
	public void replay(long allLen,List<Youku.File> list,boolean autoPlay,long pos)
	{
		if(list.size() == 0)
			return;
		allTime = allLen;
		listVideo.clear();
		listLength.clear();
		for(Youku.File f : list)
		{
			listVideo.add(f.url);
			listLength.add((long)(f.time*1000));
		}
		// The old list's segment index and preload don't belong to the new list.
		curPlayI = -1;
		nextMediaIndex = -1;
		if(pos > 0)
		{
			seekTime(pos,autoPlay);
		}else
			playI(0,pos,autoPlay);
	}
	/**
	 * Two paths: if segment i is the one preloaded, the players swap roles, the old one is
	 * detached and reset, and the new one gets the surface and the seek; otherwise any preload is
	 * discarded and segment i is loaded asynchronously into the active player on the UI thread.
	 */
	void playI(final int i,final long pos,final boolean autoPlay)
	{
		isOver = false;
		curPlayI = i;
		if(nextMediaIndex >0)
		{
			if(nextMediaIndex == i)
			{
				MediaPlayer mp = mediaPlayerOther;
				mediaPlayerOther = mediaPlayer;
				mediaPlayer = mp;
				mUrl = listVideo.get(i);
				try 
				{
					mediaPlayerOther.setDisplay(null);
					mediaPlayerOther.reset();
					mediaPlayer.setDisplay(mSurfaceView.getHolder());
					if(pos > 0)
						mediaPlayer.seekTo((int)pos);
				} catch (Exception e) {e.printStackTrace();}
				nextMediaIndex = -1;
				if(autoPlay)
					play();
				return;
			}
			else
			{
				nextMediaIndex = -1;
				try 
				{
					mediaPlayerOther.reset();
				} catch (Exception e) { e.printStackTrace();}
			}
		}
		if((mUrl.contains("http:") || mUrl.contains("https:")) && runLoad != null)
		{
			runLoad.run();
		}
		isLoading = true;
		mSurfaceView.post(new Runnable() {
			
			@Override
			public void run() 
			{
				try
				{
					final String f = listVideo.get(i);
					mUrl = f;
					mediaPlayer.reset();
					mediaPlayer.setDataSource(f);
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) 
						{   
							isLoading = false;
							// A prepare callback for a URL that a later playI has since replaced
							// is ignored.
							if(mUrl.equals(f))
							{
								loadOver(autoPlay, pos);
							}
						}   
				    });
					mediaPlayer.prepareAsync();
				} 
				
				catch (Exception e) 
				{
					Sys.msg("播放失败!\r\n"+e.getMessage());
					if(runLoadStop != null)
						runLoadStop.run();
				}
			}
		});
	}
	/**
	 * Seeks, re-attaches the seek listener and hides the loading hook; resizing, recording the
	 * real duration and auto-start happen only if a surface exists.
	 */
	public void loadOver(boolean autoPlay,long pos)
	{
		try
		{
			if(pos > 0)
				mediaPlayer.seekTo((int)pos);
			seekbar.setOnSeekBarChangeListener (onSeek);
			if(runLoadStop != null)
				runLoadStop.run();
			if(surfaceIsOk)
			{
				mSurfaceView.setBackgroundDrawable(null);
			    resizeVideoImm();
			    if(mediaPlayer.getVideoWidth() > 0)
			    	listLength.set(curPlayI, (long)mediaPlayer.getDuration());
			    if(autoPlay)
			    {
			    	mediaPlayer.start();
			    	play.setChecked(true);
			    	hideBottom();
			    }
			    hand.post(updateProc);
			}
		}catch(Exception e){}
	}
	/**
	 * Global position is the offset in the current segment plus the lengths of all earlier
	 * segments: lengths 60000 and 90000, curPlayI 1 and offset 40000 give 100000. It is 0 before
	 * preparation or on error.
	 */
	public long getCurrentPosition()
	{
		try 
		{
			if(mediaPlayer.getVideoWidth() < 1)
				return 0;
			long r = mediaPlayer.getCurrentPosition();
			for(int i = 0; i < curPlayI; i++)
			{
				r += listLength.get(i);
			}
			return r;
		}
		catch(Exception e){} 
		return 0;
	}
	/**
	 * Only posted when bottomView is non-null.
	 */
	Runnable hideProg = new Runnable() {
		
		@Override
		public void run() {
			bottomView.setVisibility(View.INVISIBLE);
			bottom2hide();
		}
	};
	/**
	 * The 5-second hide timer is restarted only while playing, so a paused video keeps its overlay
	 * visible.
	 */
	public void hideBottom()
	{
		try 
		{
			if(bottomView != null && mediaPlayer!= null && mediaPlayer.isPlaying())
			{
				hand.removeCallbacks(hideProg);
				hand.postDelayed(hideProg,bottomShowTime);
			}
		}catch (Exception e) {
		}
	}
	public void forceHideBottom()
	{
		try 
		{
			if(bottomView != null)
			{
				hand.post(hideProg);
			}
		}catch (Exception e) {
		}
	}
	public void showBottom()
	{
		bottom2show();
		if(bottomView != null)
		{
			bottomView.setVisibility(View.VISIBLE);
			hideBottom();
		}
	}
	/**
	 * Reposts itself every second only while the player is playing, so a pause or the end of a
	 * segment stops the loop until something posts it again.
	 */
	Runnable updateProc = new Runnable() {
		
		@Override
		public void run() 
		{
			MediaPlayer mediaPlayer = VideoPlayerEx.this.mediaPlayer;
			try
			{
				if(mediaPlayer != null)
				{
					if(VideoPlayerEx.this.mediaPlayer.isPlaying())
					{
						hand.postDelayed(updateProc, 1000);
					}
					if(VideoPlayerEx.this.mediaPlayer.getVideoWidth() < 1)
						return; 
				 	if(allTime != 0)
				 	{
						long val = getCurrentPosition();
						// With procLen 1000, position 150000 and allTime 600000, progress is 250;
						// the seek listener is detached around setProgress.
						int p = (int)(procLen*val/allTime);
						seekbar.setOnSeekBarChangeListener(null);
						seekbar.setProgress(p);
						seekbar.setOnSeekBarChangeListener (onSeek);
					    texttime.setText(formatTime(val) + "  " + formatTime(allTime));
				 	}
				}
			}
			catch(Exception e){}
		}
	};
	public boolean isPlay()
	{
		try
		{
			if(mediaPlayer != null && mediaPlayer.isPlaying())
			{
				return true;
			}
		}
		catch(Exception e){}
		return false;
	}
	/**
	 * Unlike pause, failures here are not caught.
	 */
	public void stop()
	{
		mediaPlayer.stop();
		mediaPlayer.reset();
	}
	public void pause()
	{
		try 
		{
			mediaPlayer.pause();
		} 
		catch (Throwable e) {}
	}
	/**
	 * Both players are released, so the object cannot play again afterwards.
	 */
	public void release()
	{
		hand.removeCallbacks(updateProc);
		try
		{
			mediaPlayer.release();
			mediaPlayerOther.release();
		}
		catch (Exception e) {e.printStackTrace();}
	}
	 /**
	  * Formats milliseconds as minutes:seconds without wrapping hours: 3725000 gives 62:05.
	  */
	 static public String formatTime(long time)
	 {
		 return String.format("%02d", time/1000/60)+ ":" + String.format("%02d", time/1000%60);
	 }
}
