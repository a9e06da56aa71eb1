/*
 * Receives the alarm broadcast armed by LocalNotificationPlugin.ScheduleNotification and turns its
 * extras into a status-bar notification. Tapping the notification opens the scheduling activity
 * and passes along the user-info JSON.
 */
package jp.co.nc.localnotificationplugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// notifyId serves both as the notification ID and as the request code, so each scheduled
		// ID gets its own notification and tap intent. A repeated ID replaces the earlier one.
		int notifyId = intent.getIntExtra("notifyId", 0);
		int icon = intent.getIntExtra("icon", 0);
		String tickerText = intent.getStringExtra("tickerText");
		String contentTitle = intent.getStringExtra("contentTitle");
		String contentText = intent.getStringExtra("contentText");
		String userInfoJson = intent.getStringExtra("userInfoJson");
		String activity = intent.getStringExtra("activity");

		try {
			// The activity is resolved from the class name the scheduler sent. If the class cannot
			// be loaded, the trace is printed and nothing is shown.
			Class<?> cls = Class.forName(activity);

			Notification notification = new Notification();
    		notification.icon = icon;
    		notification.tickerText = tickerText;
    		notification.when = System.currentTimeMillis();
    		
            Intent notificationIntent = new Intent(context, cls);
            // The user-info payload is attached to the opened activity's intent under this key.
            notificationIntent.putExtra("LocalNotification.userInfoJson", userInfoJson);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this
            // request code, so a tap carries the latest userInfoJson.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent );
            
		    NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(notifyId, notification);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

}
