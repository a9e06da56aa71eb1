package jp.obdelor.a12017439;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import jp.co.nc.localnotificationplugin.LocalNotificationPlugin;

/**
 * Starts the Unity player, and hands the user info of the local notification that opened the app to
 * LocalNotificationPlugin.
 */
public class UnityPlayerNativeActivity extends Activity {

	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		sendLocalNotification(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		sendLocalNotification(intent);
	}

	private void sendLocalNotification(Intent intent) {
		String userInfo = intent.getStringExtra("LocalNotification.userInfoJson");
		if (userInfo != null) {
			LocalNotificationPlugin.SendLocalNotification(userInfo);
		}
	}
}
