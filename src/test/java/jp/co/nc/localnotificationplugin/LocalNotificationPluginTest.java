/*
 * Checks LocalNotificationPlugin's scheduling, its saved reservations and the user info it keeps
 * for notifications that opened the app. Times go in as Unix seconds. The alarm manager gets
 * milliseconds, and the reservation list is saved as JSON in the LocalNotification preferences.
 * The user-info list is static, and UnityTestSupport.start clears it before each test.
 */
package jp.co.nc.localnotificationplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import jp.obdelor.a12017439.UnityPlayerActivity;
import jp.obdelor.a12017439.UnityTestSupport;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationPluginTest {

	private final LocalNotificationPlugin plugin = new LocalNotificationPlugin();
	/**
	 * One hour ahead in seconds, so future * 1000 is the expected alarm time.
	 */
	private final long future = System.currentTimeMillis() / 1000 + 3600;
	private UnityPlayerActivity activity;
	private ShadowAlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void startApp() {
		activity = UnityTestSupport.start();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		plugin.Init();
	}

	private String reserved() {
		return activity.getSharedPreferences("LocalNotification", 0).getString("LocalNotification.ReservedNotif", null);
	}

	@Test
	public void scheduledAlarmPostsTheNotification() throws Exception {
		plugin.ScheduleNotification(7, "ticker", "title", "text", future, "{\"k\":1}");
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(future * 1000, alarm.triggerAtTime);
		assertEquals("[{\"id\":7,\"time\":" + future + "}]", reserved());

		// Sending the alarm's PendingIntent and idling the main looper runs the receiver. It must
		// post the notification under the scheduled id 7, with the app_icon drawable and the user
		// info on its content intent.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf(notifications).getNotification(7);
		assertEquals("ticker", notification.tickerText);
		assertEquals("title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName()), notification.icon);
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("{\"k\":1}", opens.getStringExtra("LocalNotification.userInfoJson"));
	}

	@Test
	public void userInfoOutOfRangeIsNull() {
		// One user info is held, so only index 0 is valid, and both 1 and -1 give null.
		LocalNotificationPlugin.SendLocalNotification("{}");
		assertNull(plugin.GetLocalNotificationUserInfo(1));
		assertNull(plugin.GetLocalNotificationUserInfo(-1));
	}

	@Test
	public void initDropsPastReservationsAndClearCancelsTheRest() {
		// Reservation 1 lies an hour in the past and reservation 2 an hour ahead.
		plugin.ScheduleNotification(1, "t", "t", "t", future - 7200, "{}");
		plugin.ScheduleNotification(2, "t", "t", "t", future, "{}");
		LocalNotificationPlugin restarted = new LocalNotificationPlugin();
		restarted.Init();
		LocalNotificationPlugin.SendLocalNotification("{}");
		notifications.notify(5, new Notification());

		// Init on the new instance dropped the past reservation from the saved list, so
		// ClearNotification cancels only the alarm of id 2 and the alarm of id 1 stays. Clear also
		// empties the reservations and user infos but leaves posted notifications, which
		// CancelNotification then removes.
		restarted.ClearNotification();
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals((future - 7200) * 1000, alarms.getNextScheduledAlarm().triggerAtTime);
		assertEquals("[]", reserved());
		assertEquals(0, restarted.GetLocalNotificationCount());
		assertEquals(1, notifications.getActiveNotifications().length);

		restarted.CancelNotification();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}
}
