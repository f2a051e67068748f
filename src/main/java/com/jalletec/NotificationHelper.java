/*
 * Shows and updates a single download notification with a custom layout holding the icon, a title,
 * a status text and a 0 to 100 progress bar. The constructor configures a silent, non-ongoing
 * builder and removes any earlier notification with the same id; updateProgress stores the percent
 * and showProgress reposts the whole view with it.
 */
package com.jalletec;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

public class NotificationHelper {
	private NotificationCompat.Builder builder;
	/**
	 * Every post and cancel uses this fixed id 0, so each call replaces the same notification.
	 */
	private int notificationId=0;
	private NotificationManager notificationManager;
	private int iconId;
	private int progress=0;
	private Context context;
	@SuppressWarnings("deprecation")
	public NotificationHelper(Context context,int iconId) {
		this.context=context;
		this.iconId=iconId;
		notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(context);
		builder.setWhen(System.currentTimeMillis())
		.setContentIntent(PendingIntent.getActivity(context,
				1, new Intent(), 2))
		.setDefaults(0)
		.setOngoing(false)
		.setSmallIcon(iconId);
		notificationManager.cancel(notificationId); 
	}

	public void cancel(){
		notificationManager.cancel(notificationId);
	}

	/**
	 * Uses the last stored progress, so a failure text is shown next to the percent reached before
	 * the error.
	 */
	public void showProgress(String text){
		RemoteViews remoteView = new RemoteViews(context.getPackageName(),  
				R.layout.view_custom_progress);
		remoteView.setImageViewResource(R.id.custom_progress_icon,
				iconId);
		remoteView.setTextViewText(R.id.tv_custom_progress_title,  
				"文件下载");  
		remoteView.setTextViewText(R.id.tv_custom_progress_status, text);  
		remoteView.setProgressBar(R.id.custom_progressbar, 100, progress,  
				false); 
		remoteView.setViewVisibility(R.id.custom_progressbar,
				View.VISIBLE);
		builder.setContent(remoteView)
		.setContentIntent(PendingIntent.getActivity(context,
				1, new Intent(), 2))
		.setTicker("文件下载");
		
		Notification notify=builder.getNotification();
	    // Sets the custom view on the built notification as well as on the builder before posting
	    // it.
	    notify.contentView=remoteView;
		notificationManager.notify(notificationId, notify);
	}
	
	public void updateProgress(String text,int progress){
		this.progress=progress;
		showProgress(text);
	}
}
