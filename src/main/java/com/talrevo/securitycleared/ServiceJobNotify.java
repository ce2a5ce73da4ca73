/*
 * Background service that, when created, registers a receiver for its own ACTION_NAME broadcast
 * and schedules a repeating RTC_WAKEUP alarm sending that broadcast, first 30 minutes later and
 * then hourly. Each broadcast starts a thread that loads the saved searches, asks JobProvider
 * which search IDs have new jobs, and posts a notification for each one still found locally with a
 * positive ID. The receiver is registered in code, so it gets alarms only while the service
 * exists; onDestroy unregisters it. Tapping a notification opens SavedSearches.
 */
package com.talrevo.securitycleared;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.talrevo.securitycleared.Provider.JobProvider;
import com.talrevo.securitycleared.Provider.SearchParameters;

import java.util.ArrayList;
import java.util.UUID;

public class ServiceJobNotify extends Service {

	private NotificationManager notificationMgr;
	public static final String ACTION_NAME =  "com.talrevo.securitycleared.MYACTION";
	
    private static AlarmManager aManager;
    /**
     * 1000*60*60 = 3,600,000 ms, one hour, and 1000*60*30 = 1,800,000 ms; both fit in int before
     * widening to long.
     */
    private static final long UPDATE_INTERVAL = 1000*60*60;// 1hrs per tick
    private static final long UPDATE_DELAY = 1000*60*30;	// 30 mins delay before update
    private UUID c_userID;
    private JobProvider objDP;
    
	private IntentFilter myFilter = new IntentFilter(ACTION_NAME);
	
	/**
	 * onReceive runs on the main thread, so the check, which goes through JobProvider, is moved to
	 * a new thread.
	 */
	BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
	   public void onReceive(Context context, Intent intent) {
           new Thread(new Runnable() {
               public void run() {
       				CheckForJobNotifications();
           }
			}).start();
	   }
	};
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		objDP = new JobProvider(getApplicationContext());
		c_userID = objDP.getUserID();
		
		notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		aManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		registerReceiver(alarmReceiver, myFilter);
		
		Intent alarmIntent = new Intent(ServiceJobNotify.ACTION_NAME);
		// An equal intent with request code 0 yields the same PendingIntent, and setRepeating
		// first cancels an alarm for the same PendingIntent, so a repeated onCreate replaces the
		// schedule instead of adding one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
		aManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+UPDATE_DELAY, UPDATE_INTERVAL, pendingIntent);
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(alarmReceiver);
		super.onDestroy();
	}
	
	@SuppressWarnings("unused")
	public void UploadSearchNotifications() {
		objDP.UploadSearches();
	}

	private void CheckForJobNotifications() {
		// This local provider shadows the field and is created on the worker thread for this one
		// check.
		JobProvider objDP = new JobProvider(getApplicationContext());
		ArrayList<SearchParameters> objSaved = objDP.GetSavedSearches();
		
		if (objSaved != null) {
			ArrayList<Integer> alNewJobSearches = objDP.CheckForJobNotifications();
			
			if (alNewJobSearches != null) {
				for (int i = 0; i < alNewJobSearches.size(); i++) {
					Integer intSearchID = alNewJobSearches.get(i);
					
					SearchParameters objSearch = objDP.GetSavedSearch(intSearchID);
					
					if (objSearch != null && objSearch.getID() > 0) {
						// The "[search_description]" placeholder in the message resource is
						// replaced with the search's toString text.
						DisplayNotificationMessage(getString(R.string.notification_message).replace("[search_description]", objSearch.toString()));
					}
				}
			}
		}		
	}

	private void DisplayNotificationMessage(String strMessage) {
		Intent notifyIntent = new Intent(this, SavedSearches.class);
		notifyIntent.putExtra("notification", true);
    	notifyIntent.putExtra("tab", "history");
		// FLAG_UPDATE_CURRENT with request code 0 makes the existing PendingIntent take this
		// intent's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this);
		
		nBuilder.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.icon)
				.setTicker(getString(R.string.app_name))
				.setContentTitle(getString(R.string.app_name))
				.setContentText(strMessage)
				.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS)
				.setContentIntent(contentIntent)
				.setContentInfo("Info")
				.setColor(getResources().getColor(R.color.header_start_gradient));
    	
		// Notify the user
	    NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    // Every call uses the same notification ID, so each one replaces the last: with three
	    // matching searches, only the third message stays visible.
	    notificationManager.notify(R.id.app_notification_id, nBuilder.build());
	    
	}
	
}
