/*
 * Records audio into a file with one MediaRecorder that is reused across takes, using the
 * voice-call source on Honeycomb and later and the plain microphone before that. Start stops any
 * PlaySoundView playback, sets up the recorder in the order MediaRecorder requires and begins
 * recording. getVoice samples loudness during a take, and Stop ends the take and resets the
 * recorder so that Start can set it up again.
 */
package com.tellarix.xueba.view;

import android.annotation.TargetApi;
import android.media.MediaRecorder;
import android.os.Build;

public class RecordView {

    public MediaRecorder mMediaRecorder;
    String mFileName="";
    public RecordView() {
        try {
            mMediaRecorder = new MediaRecorder();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
    /**
     * Returns the peak amplitude since the previous call, or 0 if the recorder cannot report it.
     */
    public int getVoice()
    {
    	 int amplitude = 0;
    	try{
       amplitude=mMediaRecorder.getMaxAmplitude();
    	}
   	 catch(Exception e)
   	 {
   		 e.printStackTrace();
   	 }
     return amplitude;
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void Start(String Name) throws Exception{
    	if(PlaySoundView.instance!=null) PlaySoundView.instance.stopPlay();
        // If the recorder failed to construct, Start does nothing and throws nothing.
        if (mMediaRecorder != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            	mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            } else {
            	mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }

            mMediaRecorder.setAudioChannels(1);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mMediaRecorder.setOutputFile(Name);
                mMediaRecorder.prepare();
                mMediaRecorder.start();
        }

    }
    
    /**
     * An error while stopping (no recording, or one too short) is logged and ignored, and the
     * recorder is reset either way, so Stop can be called in any state.
     */
    public void Stop() {
        if (mMediaRecorder != null) {
            try {
            	mMediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mMediaRecorder.reset();

        }
    }
}
