/*
 * Wraps a titled, non-cancelable dialog around a progress bar. Callers push progress with
 * setPercent and read the public isClosed flag, which both close and a cancel set.
 */
package com.alrebex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.tellarix.xueba.R;

public class DialogDownload extends Dialog{
	public boolean isClosed=false;
	public ProgressBar prog;
	
	public DialogDownload(Activity cont,String tit) {
		super(cont);
		setContentView(R.layout.dialog_downlad);
		setCancelable(false);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				isClosed=true;
			}
		});
		setTitle(tit);
		prog=(ProgressBar) findViewById(R.id.progressBar1);
	}
	
	public void close() {
		try{
			dismiss();
		}catch (Exception e){e.printStackTrace();}	
		isClosed=true;
	}
	
	public void setPercent(int val){
		prog.setProgress(val);
		// Only a value of exactly 100 dismisses the dialog.
		if(val==100){
			dismiss();
		}
	}
}
