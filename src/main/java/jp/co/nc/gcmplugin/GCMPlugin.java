package jp.co.nc.gcmplugin;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

/**
 * プッシュ通知受信プラグイン
 */
public class GCMPlugin {

	public void Init(String callback) {
	}

	/**
	 * プッシュ通知登録
	 * @param	senderId	プロジェクトナンバー
	 */
	public void Register(String senderId) {
		
		Activity activity = UnityPlayer.currentActivity;

        // Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(activity);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(activity);

		
        // Saved before registering so GCMIntentService, which runs without the Unity activity, can
        // read the sender ID and the activity to open from a notification.
        SharedPreferences pref = activity.getSharedPreferences("013835573394", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("9473955", activity.getClass().getName());
		editor.putString("537458326", senderId);
		editor.commit();

        // Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(activity);

		// Check if regid already presents
		if (regId.equals("")) {
  		  // Registration is not present, register now with GCM		
			GCMRegistrar.register(activity, senderId);
		}
	}

	public void Destroy() {
		Activity activity = UnityPlayer.currentActivity;
		
		GCMRegistrar.onDestroy(activity);
	}

	/**
	 * Stores the flag through GCMRegistrar; GCMIntentService.onUnregistered reads it back.
	 */
	public void SetRegisteredOnServer(boolean bRegistered) {
		Activity activity = UnityPlayer.currentActivity;
    	GCMRegistrar.setRegisteredOnServer(activity, bRegistered);
	}

	public boolean IsRegisteredOnServer() {
		Activity activity = UnityPlayer.currentActivity;
    	return GCMRegistrar.isRegisteredOnServer(activity);
	}

	/**
	 * Returns an empty string until GCM has delivered a registration ID, the same check Register
	 * uses.
	 */
	public String GetRegistrationId() {
		Activity activity = UnityPlayer.currentActivity;
		return GCMRegistrar.getRegistrationId(activity);
	}

	public void EnableLogging(boolean enable) {
		CommonUtilities.enableLogging = enable;
	}
}
