/*
 * Receives GCM callbacks for the plugin and turns each incoming message into a status-bar
 * notification. The sender ID and the activity that notifications open are both read from the
 * private preferences that GCMPlugin.Register fills, so Register must run first. The other
 * callbacks only log through CommonUtilities.Log, which prints only when logging has been enabled.
 */
package jp.co.nc.gcmplugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * {@link IntentService} responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    @Override
    protected String[] getSenderIds(Context context) {
    	// GCMPlugin.Register writes this same preference file and key, so the sender ID returned
    	// here is the one passed to Register.
    	SharedPreferences pref = getSharedPreferences("013835573394", Context.MODE_PRIVATE);
		return new String[] { pref.getString("537458326", "") };
	}
    
    public GCMIntentService() {
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
    	CommonUtilities.Log(TAG, "Device registered: regId = " + registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    	CommonUtilities.Log(TAG, "Device unregistered");
        if (GCMRegistrar.isRegisteredOnServer(context)) {
        } else {
        	CommonUtilities.Log(TAG, "Ignoring unregister callback");
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
    	CommonUtilities.Log(TAG, "Received message");
    	// Only the "text" extra of the payload is shown, and a payload without it gives a null
    	// message.
    	String text = intent.getStringExtra("text");
    	generateNotification(context, text);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    	CommonUtilities.Log(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
    	CommonUtilities.Log(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	// log message
    	CommonUtilities.Log(TAG, "Received recoverable error: " + errorId);
        // Delegating keeps the base class's decision on whether GCM retries the failed operation.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Create a notification to be shown in the status bar.
     */
    private static void generateNotification(Context context, String message) {
    	try {
    		SharedPreferences pref = context.getSharedPreferences("013835573394", Context.MODE_PRIVATE);
			// GCMPlugin.Register stores the running activity's class name here, which decides the
			// screen a tap opens.
			String activity = pref.getString("9473955", "");
			// If the stored name does not resolve to a class, the catch below prints the trace and
			// no notification is shown.
			Class<?> cls = Class.forName(activity);
	    	
	        Resources res = context.getResources();
	        // The icon and app name are looked up by resource name in the host app's package, so
	        // the app must provide a drawable app_icon and a string app_name.
	        int icon = res.getIdentifier("app_icon", "drawable", context.getPackageName());
	        long when = System.currentTimeMillis();
	        int title = res.getIdentifier("app_name", "string", context.getPackageName());
	        CharSequence text = res.getString(title);
	        
	        Intent notificationIntent = new Intent(context, cls);
	        // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the activity
	        // forward instead of stacking a new one.
	        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
    		
    		Notification notification = new Notification(icon, message, when);
    		notification.setLatestEventInfo(context, text, message, contentIntent);
    		// Auto-cancel removes the notification once the user taps it.
    		notification.flags |= Notification.FLAG_AUTO_CANCEL;
    		
    		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    		// Every GCM message uses notification ID 0, so a new message replaces the previous
    		// notification instead of adding another.
    		notificationManager.notify(0, notification);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    }

}
