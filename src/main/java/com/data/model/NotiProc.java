/*
 * Shows a single download-progress notification, building one Notification with a custom
 * RemoteViews layout lazily on the first show. Each show sets both text lines and the progress
 * bar, then posts again under the same notification_id so the existing entry is replaced rather
 * than stacked. remove cancels that entry and drops the instance.
 */
package com.data.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.df.global.Sys;
import com.tellarix.xueba.ActDownManage;
import com.tellarix.xueba.R;

public class NotiProc {
		
	NotificationManager nm;
	Notification notification;
	
	int notification_id = 191724039;
	
	
	void init()
	{
		nm = (NotificationManager) Sys.appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        
        notification = new Notification(
				R.drawable.homework, "下载",
				System.currentTimeMillis());
        
        // FLAG_NO_CLEAR keeps the user from clearing the entry, so remove is what takes it down.
        notification.flags = Notification.FLAG_NO_CLEAR;
        
        notification.contentView = new RemoteViews(Sys.appContext.getPackageName(),
                R.layout.item_noti_download);
        
        notification.contentView.setProgressBar(R.id.progressBarLoad, 100, 0, false);
        
        Intent notificationIntent = new Intent(Sys.appContext, ActDownManage.class);
        // Tapping the notification opens ActDownManage.
        PendingIntent contentIntent = PendingIntent.getActivity(Sys.appContext, 0,
                notificationIntent, 0);
        notification.contentIntent = contentIntent;
	}
	
	static NotiProc inst = null;
	
	public static void show(String info, String info2, int proc)
	{
		if( inst==null ){
			inst = new NotiProc();
			inst.init();
		}
		
		inst.notification.contentView.setTextViewText(R.id.textViewName, info);
		inst.notification.contentView.setTextViewText(R.id.textViewInfo, info2);
		// proc is measured against a maximum of 100, so 45 shows the bar 45 percent full.
		inst.notification.contentView.setProgressBar(R.id.progressBarLoad, 100, proc, false);
		
		inst.nm.notify(inst.notification_id, inst.notification);
	}
	
	public static void remove()
	{
		if( inst!=null ){
			// Only this notification is removed. inst is reset so the next show() rebuilds it.
			inst.nm.cancel(inst.notification_id);
			inst = null;
		}
	}
	
}
