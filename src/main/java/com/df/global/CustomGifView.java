/*
 * Image view that plays an animated GIF from a file path, or shows a still bitmap for any other
 * path. setImg picks the mode and creates the draw filter. onDraw then either draws the current
 * Movie frame, scaled, and invalidates itself to keep the animation running, or falls back to
 * normal ImageView drawing. Each constructor switches to a software layer on API 11 and later so
 * the Movie is drawn through software rendering.
 */
package com.df.global;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class CustomGifView extends ImageView {
	private Movie mMovie; 
	/**
	 * Uptime in ms at the first draw; frame times are measured from it, and it is never reset.
	 */
	private long mMovieStart; 
	PaintFlagsDrawFilter pfd;
	@SuppressLint("NewApi") public CustomGifView(Context context, AttributeSet attrs) {
		super(context, attrs); 
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){setLayerType(View.LAYER_TYPE_SOFTWARE, null);} 
	} 
	@SuppressLint("NewApi") public CustomGifView(Context context) {super(context);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){setLayerType(View.LAYER_TYPE_SOFTWARE, null);}
	}
	@SuppressLint("NewApi") public CustomGifView(Context context,AttributeSet attrs,int defStyle){super(context,attrs,defStyle);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){setLayerType(View.LAYER_TYPE_SOFTWARE, null);}
	}
	public void setImg(String path){
		try{ 
			pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
			if(path.contains(".gif")){
				File file = new File(path); 
				int size  = (int) file.length(); 
				// The buffer spans the whole file and is marked over that length so the decoder
				// can rewind to the start.
				BufferedInputStream is = new BufferedInputStream(new FileInputStream(new File(path)),size); 
				is.mark(size); 
				mMovie = Movie.decodeStream(is); 
				requestLayout();
			}else{ 
				mMovie = null;
				try{
					Bitmap bmpBitmap = BitmapFactory.decodeFile(path);
					setImageBitmap(bmpBitmap);
				}catch(Throwable e){}
			} 
		}catch(Exception e){} 
	}  
	@Override
	protected void onDraw(Canvas canvas){
		long now = SystemClock.uptimeMillis(); 
		if(mMovieStart == 0L){ mMovieStart = now;  } 
		if(mMovie != null){
			int dur = mMovie.duration(); 
			// A zero duration falls back to 1000 ms so the modulo cannot divide by zero; 2500 ms
			// elapsed in a 1000 ms GIF gives frame time 500.
			if(dur == 0){ dur = 1000; } int relTime = (int)((now - mMovieStart) % dur); 
			mMovie.setTime(relTime); 
			canvas.save(Canvas.MATRIX_SAVE_FLAG);    
			canvas.setDrawFilter(pfd);
			float sca;
			// Fits the longer side: a 200x100 GIF on a 400-wide canvas scales by 2.
			if(mMovie.width()>mMovie.height()){
				sca = (float)canvas.getWidth()/(float)mMovie.width();
			}else{
				sca = (float)canvas.getHeight()/(float)mMovie.height();
			} 
			canvas.scale(sca, sca);
			mMovie.draw(canvas, 0f, 0f); 
			canvas.restore();
			invalidate(); 
		}else{
			super.onDraw(canvas);
		}
     } 
}
