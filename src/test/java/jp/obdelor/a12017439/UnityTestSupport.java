package jp.obdelor.a12017439;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.belmerel.facebookplugin.FacebookPluginActivity;
import jp.co.nc.gcmplugin.GCMPlugin;
import jp.co.nc.localnotificationplugin.LocalNotificationPlugin;

/** Starts the app as Unity does, and reads what it sends to Unity. */
public final class UnityTestSupport {

	private UnityTestSupport() {
	}

	/** Resets the plug-ins' static state, which Robolectric keeps between tests, then starts the app. */
	public static ActivityController<UnityPlayerActivity> start(Intent intent) {
		new LocalNotificationPlugin().ClearNotification();
		new GCMPlugin().EnableLogging(false);
		FacebookPluginActivity.facebook = null;
		return Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
	}

	public static UnityPlayerActivity start() {
		return start(null).get();
	}

	/** The messages sent to Unity, as "object.method(message)". */
	public static List<String> messagesToUnity() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
	}
}
