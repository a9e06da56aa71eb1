/*
 * Schedules local notifications through AlarmManager and keeps a JSON list of the pending ones so
 * they can be cancelled later, even after a restart. ScheduleNotification arms an alarm that
 * broadcasts to LocalNotificationReceiver and records its ID and fire time. The list is persisted
 * in the "LocalNotification" preferences and reloaded by Init. ClearNotification cancels every
 * still-pending alarm and empties both the list and the received queue, and CancelNotification
 * also removes notifications already on screen. A static queue holds user-info strings passed to
 * SendLocalNotification and is read back by index.
 */
package jp.co.nc.localnotificationplugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationPlugin {
	
	/**
	 * Entries are objects holding "id" and "time", with time in Unix seconds. The field is null
	 * until Init loads a saved list or the first schedule creates one.
	 */
	private JSONArray reservedNotif;
	
	/**
	 * Static, so the queue is shared by every plugin instance and by the static
	 * SendLocalNotification.
	 */
	private static ArrayList<String> receivedNotifications = new ArrayList<String>();
	private ArrayList<Integer> notifications = new ArrayList<Integer>();
	
	public void Init() {
		LoadReservedNotification();
	}
	
	public void ClearNotification() {
		final Activity activity = UnityPlayer.currentActivity;

		if(reservedNotif != null) {
			AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);

			// Entries whose time has passed are dropped first, so only alarms that are still
			// pending get cancelled.
			RemoveAlreadyNotification();
	    	
			for(int i = 0, length = reservedNotif.length(); i < length; i++) {
        		JSONObject notif = reservedNotif.optJSONObject(i);
        		if(notif != null) {
        			int notifyId = notif.optInt("id", 0);
        			
        			Intent intent = new Intent(activity, LocalNotificationReceiver.class);
        			// Rebuilds a PendingIntent equal to the scheduled one, with the same receiver
        			// and request code. Extras take no part in the match, so this intent can
        			// cancel the alarm without them.
        			PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        			am.cancel(pendingIntent);
        		}
        	}
        	
    		reservedNotif = new JSONArray();

    		SharedPreferences pref = activity.getSharedPreferences("LocalNotification", Activity.MODE_PRIVATE);
    		SharedPreferences.Editor editor = pref.edit();
    		// The emptied list is saved so that a later Init does not reload the cancelled
    		// entries.
    		editor.putString("LocalNotification.ReservedNotif", reservedNotif.toString());
    		editor.commit();
		}

		// This runs even when no list was ever loaded.
		receivedNotifications.clear();
	}
	
	public void CancelNotification() {
		ClearNotification();

		final Activity activity = UnityPlayer.currentActivity;
		NotificationManager nm = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling alarms does not touch notifications already shown, so cancelAll removes those
		// as well.
		nm.cancelAll();
	}

	public void ScheduleNotification(int notifyId, String tickerText, String contentTitle, String contentText, long fireUnixTime, String userInfoJson) {
		// fireUnixTime is in seconds while AlarmManager takes milliseconds, so 1000 becomes
		// 1000000.
		long fireTime = fireUnixTime * 1000;
		final Activity activity = UnityPlayer.currentActivity;

		Intent intent = new Intent(activity, LocalNotificationReceiver.class);
		intent.putExtra("notifyId", notifyId);
		intent.putExtra("icon", activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName()));
		intent.putExtra("tickerText", tickerText);
		intent.putExtra("contentTitle", contentTitle);
		intent.putExtra("contentText", contentText);
		intent.putExtra("userInfoJson", userInfoJson);
		intent.putExtra("activity", activity.getClass().getName());
		// notifyId is the request code, so scheduling an existing ID again updates that
		// PendingIntent and replaces its alarm. The receiver also uses the same ID as the
		// notification ID.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
		am.set(AlarmManager.RTC_WAKEUP, fireTime, pendingIntent);

		// A rescheduled ID adds a second list entry for the same ID.
		AddReservedNotification(notifyId, fireUnixTime);
		
		notifications.add(notifyId);
	}
	
	public static void SendLocalNotification(String userInfo) {
		if(receivedNotifications == null) {
			receivedNotifications = new ArrayList<String>();
		}
		receivedNotifications.add(userInfo);
	}

	public int GetLocalNotificationCount() {
		if(receivedNotifications == null) {
			receivedNotifications = new ArrayList<String>();
		}
		return receivedNotifications.size(); 
	}
	
	public String GetLocalNotificationUserInfo(int index) {
		if(receivedNotifications == null) {
			receivedNotifications = new ArrayList<String>();
		}
		// An out-of-range index returns null instead of throwing.
		return (index >= 0 && index < receivedNotifications.size()) ? receivedNotifications.get(index) : null;
	}

	private void LoadReservedNotification() {
		final Activity activity = UnityPlayer.currentActivity;
		
		SharedPreferences pref = activity.getSharedPreferences("LocalNotification", Activity.MODE_PRIVATE);
		String json = pref.getString("LocalNotification.ReservedNotif", "");
		if(json != null && !json.isEmpty()) {
			try {
				reservedNotif = new JSONArray(json);
				// Pruning here changes only the in-memory list. The stored string is rewritten on
				// the next schedule or clear.
				RemoveAlreadyNotification();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void AddReservedNotification(int notifyId, long fireUnixTime) {
		if(reservedNotif == null) {
			reservedNotif = new JSONArray();
		}

		try {
			JSONObject notif = new JSONObject();
			notif.put("id", notifyId);
			notif.put("time", fireUnixTime);
			reservedNotif.put(notif);

			final Activity activity = UnityPlayer.currentActivity;
    		SharedPreferences pref = activity.getSharedPreferences("LocalNotification", Activity.MODE_PRIVATE);
    		SharedPreferences.Editor editor = pref.edit();
    		editor.putString("LocalNotification.ReservedNotif", reservedNotif.toString());
    		editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void RemoveAlreadyNotification() {
		if(reservedNotif != null) {
			JSONArray newNotif = new JSONArray();
			
			long current = System.currentTimeMillis();
			
			for(int i = 0, length = reservedNotif.length(); i < length; i++) {
        		JSONObject notif = reservedNotif.optJSONObject(i);
        		if(notif != null) {
        			long fireTime = notif.optLong("time", 0);
    				// The stored time is in seconds and current is in milliseconds, hence the
    				// multiplication. An entry at 100 s is kept while current is at most 100000
    				// ms, and an entry missing "time" reads as 0 and is dropped.
    				if(fireTime * 1000 >= current) {
    					newNotif.put(notif);
    				}
        		}
        	}
			
    		reservedNotif = newNotif;
		}
	}
}
