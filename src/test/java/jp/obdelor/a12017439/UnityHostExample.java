/*
 * Prints a sample session of plug-in calls; it asserts nothing, so it fails only if a call throws.
 * Each result goes through show, which also prints any messages that reached Unity since the
 * previous show.
 */
package jp.obdelor.a12017439;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.belmerel.facebookplugin.FacebookPlugin;
import jp.co.belmerel.twitterplugin.TwitterPlugin;
import jp.co.nc.gcmplugin.GCMPlugin;
import jp.co.nc.localnotificationplugin.LocalNotificationPlugin;
import jp.co.nc.sysalert.SysAlert;
import jp.co.nc.sysdevice.SysDevice;

/**
 * Does Unity's part under Robolectric: starts the app, calls each plug-in as a Unity script would,
 * with calls that need no outside peer, and prints each result and each message sent to Unity.
 * Run it with: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	/**
	 * Index of the first message not yet printed; messagesToUnity returns the whole list each
	 * time, so this keeps each message printed once.
	 */
	private int shownMessages;

	private void show(String call, Object result) {
		System.out.println(call + " -> " + result);
		List<String> messages = UnityTestSupport.messagesToUnity();
		for (; shownMessages < messages.size(); shownMessages++) {
			System.out.println("  to Unity: " + messages.get(shownMessages));
		}
	}

	@Test
	public void run() {
		Activity activity = UnityTestSupport.start();
		show("start UnityPlayerActivity", activity.getClass().getSimpleName());

		show("SysDevice.GetPackageName()", SysDevice.GetPackageName());
		show("SysDevice.CanOpenURL(\"market://details?id=x\")", SysDevice.CanOpenURL("market://details?id=x"));
		show("SysDevice.GetFreeSize(null)", SysDevice.GetFreeSize(null));

		SysAlert alert = new SysAlert();
		alert.Init("AlertControl", "OnButton");
		alert.Show2Button("Continue?", "Yes", "No");
		show("SysAlert.Show2Button(\"Continue?\", \"Yes\", \"No\")", "dialog shown");

		LocalNotificationPlugin local = new LocalNotificationPlugin();
		local.Init();
		local.ScheduleNotification(1, "Ticker", "Title", "Text", System.currentTimeMillis() / 1000 + 60, "{\"stage\":1}");
		show("LocalNotificationPlugin.ScheduleNotification(1, ..., in 60 s)", "scheduled");
		show("LocalNotificationPlugin.GetLocalNotificationCount()", local.GetLocalNotificationCount());

		GCMPlugin gcm = new GCMPlugin();
		gcm.SetRegisteredOnServer(true);
		show("GCMPlugin.IsRegisteredOnServer()", gcm.IsRegisteredOnServer());
		// Quoted so that an empty registration id still shows in the output.
		show("GCMPlugin.GetRegistrationId()", "\"" + gcm.GetRegistrationId() + "\"");

		FacebookPlugin.init("example-app-id");
		// Nothing answers the sign-in page here, so the printed work is that of a login still
		// underway, which FacebookPluginTest asserts to be 1.
		FacebookPlugin.login();
		show("FacebookPlugin.login() then getLoginWork()", FacebookPlugin.getLoginWork());
		show("FacebookPlugin.isLogin()", FacebookPlugin.isLogin());

		// Only init is called, with no login, so these lines show a plug-in that has not logged
		// in.
		TwitterPlugin.init("example-key", "example-secret");
		show("TwitterPlugin.isLogin()", TwitterPlugin.isLogin());
		show("TwitterPlugin.getLoginWork()", TwitterPlugin.getLoginWork());
	}
}
