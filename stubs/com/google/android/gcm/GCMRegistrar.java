// Replacement for the GCM client library's registrar, which is not served: only the members the
// plug-in calls, plus what GCMBaseIntentService needs. The GCM service and the device's Google
// services are not rebuilt; register sends its request toward them as an intent.
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class GCMRegistrar {

	public static final String GSF_PACKAGE = "com.google.android.gsf";
	public static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	private static final String PREFERENCES = "GCMRegistrar";
	private static PendingIntent appIntent;

	private GCMRegistrar() {
	}

	/** Throws UnsupportedOperationException when the device has no Google services framework. */
	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	/** Throws IllegalStateException when the app does not declare its C2D_MESSAGE permission. */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	public static synchronized void register(Context context, String... senderIds) {
		if (appIntent == null) {
			appIntent = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
		}
		Intent intent = new Intent(ACTION_REGISTER);
		intent.setPackage(GSF_PACKAGE);
		intent.putExtra("app", appIntent);
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	public static synchronized void onDestroy(Context context) {
		if (appIntent != null) {
			appIntent.cancel();
			appIntent = null;
		}
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString("registrationId", "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		preferences(context).edit().putString("registrationId", registrationId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return preferences(context).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		preferences(context).edit().putBoolean("onServer", flag).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
