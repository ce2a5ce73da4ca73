/*
 * Robolectric tests for job alerts. Creating ServiceJobNotify sets an hourly alarm, and a tick
 * broadcast posts a notification naming a saved search with new jobs, or nothing when there is
 * nothing new. A boot broadcast starts the service.
 */
package com.talrevo.securitycleared;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talrevo.securitycleared.Provider.DBAdapter;
import com.talrevo.securitycleared.Provider.JobProvider;
import com.talrevo.securitycleared.Provider.SearchParameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class JobAlertsTest
{
	@Before
	public void setUp()
	{
		Waits.standIn();
	}

	/**
	 * Saves a search with alerts on directly through DBAdapter and returns the row id it gets.
	 */
	private static int save(String keywords, String level)
	{
		SearchParameters search = new SearchParameters();
		search.setKeywords(keywords);
		search.setSecurityLevel(level);
		search.setEnableNotifications(true);
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		// insertSearch returns a long, which is narrowed to int for DeleteSearch.
		int id = (int) db.insertSearch(search);
		db.close();
		return id;
	}

	@Test
	public void anHourlyTickPostsANotificationNamingTheSavedSearch()
	{
		Application app = RuntimeEnvironment.getApplication();
		save("analyst", "SC");
		int gone = save("engineer", "");
		// The upload runs while both searches exist, so the server knows both before one is
		// deleted locally.
		new JobProvider(app).UploadSearches();
		// A search the server knows but this device no longer has gets no notification.
		new JobProvider(app).DeleteSearch(gone);

		Robolectric.buildService(ServiceJobNotify.class).create();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The alarm repeats every hour, counted in milliseconds: 60 * 60 * 1000 = 3600000.
		assertEquals(60 * 60 * 1000, alarm.interval);

		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Waits.andItsThreads(() -> {
			app.sendBroadcast(new Intent(ServiceJobNotify.ACTION_NAME));
			Waits.until(() -> true);
		});
		assertEquals(1, notifications.size());
		Notification posted = notifications.getNotification(R.id.app_notification_id);
		// The text comes from SearchParameters.toString on the remaining search: keywords, then
		// level, then "anywhere" because it has no location.
		assertEquals("New jobs for your search: analyst, SC anywhere", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens SavedSearches.
		Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(SavedSearches.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void aTickWithNothingNewPostsNothing()
	{
		Application app = RuntimeEnvironment.getApplication();
		// No search is saved, so the upload sends none and the tick has nothing to report.
		new JobProvider(app).UploadSearches();
		Robolectric.buildService(ServiceJobNotify.class).create();
		Waits.andItsThreads(() -> {
			app.sendBroadcast(new Intent(ServiceJobNotify.ACTION_NAME));
			Waits.until(() -> true);
		});
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void bootStartsTheAlertsService()
	{
		Application app = RuntimeEnvironment.getApplication();
		// The boot broadcast must reach something that starts ServiceJobNotify.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Waits.until(() -> true);
		assertEquals(ServiceJobNotify.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
