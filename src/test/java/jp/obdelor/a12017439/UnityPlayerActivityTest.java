/*
 * Checks that starting UnityPlayerActivity sets UnityPlayer.currentActivity. It also checks that
 * the LocalNotification.userInfoJson extra of each intent, at start and on newIntent, reaches
 * LocalNotificationPlugin.
 */
package jp.obdelor.a12017439;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.nc.localnotificationplugin.LocalNotificationPlugin;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

	@Test
	public void startSetsCurrentActivity() {
		UnityPlayerActivity activity = UnityTestSupport.start();
		assertSame(activity, UnityPlayer.currentActivity);
	}

	@Test
	public void userInfoOfOpeningIntentReachesThePlugin() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnityPlayerActivity.class)
				.putExtra("LocalNotification.userInfoJson", "{\"a\":1}");
		ActivityController<UnityPlayerActivity> controller = UnityTestSupport.start(intent);
		LocalNotificationPlugin plugin = new LocalNotificationPlugin();
		// start clears the static user-info list before building the activity, so the opening
		// intent's info is at index 0, and the new intent's info is appended at index 1.
		assertEquals(1, plugin.GetLocalNotificationCount());
		assertEquals("{\"a\":1}", plugin.GetLocalNotificationUserInfo(0));

		controller.newIntent(new Intent(intent).putExtra("LocalNotification.userInfoJson", "{\"b\":2}"));
		assertEquals(2, plugin.GetLocalNotificationCount());
		assertEquals("{\"b\":2}", plugin.GetLocalNotificationUserInfo(1));
	}
}
