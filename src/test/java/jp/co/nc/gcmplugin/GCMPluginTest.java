/*
 * Checks GCMPlugin and GCMIntentService by playing both sides of GCM. The plug-in's registration
 * requests are read back as services started by the application, and the GCM service's replies go
 * straight to GCMIntentService. Each reply runs through the GCMBaseIntentService stub, which
 * stores a registration id, dispatches errors and messages, and registers again on
 * SERVICE_NOT_AVAILABLE. The logging switch is static, so UnityTestSupport.start turns it off
 * before each test.
 */
package jp.co.nc.gcmplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jp.obdelor.a12017439.UnityPlayerActivity;
import jp.obdelor.a12017439.UnityTestSupport;

@RunWith(RobolectricTestRunner.class)
public class GCMPluginTest {

	private final GCMPlugin plugin = new GCMPlugin();
	private Application application;

	@Before
	public void startApp() {
		application = UnityTestSupport.start().getApplication();
		// Register needs the package com.google.android.gsf installed; without it Register throws
		// UnsupportedOperationException, as registerRefusesADeviceWithoutGoogleServices checks.
		PackageInfo googleServices = new PackageInfo();
		googleServices.packageName = "com.google.android.gsf";
		shadowOf(application.getPackageManager()).installPackage(googleServices);
	}

	/** Plays the GCM service: delivers an intent to GCMIntentService. */
	private static GCMIntentService deliver(String action, String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent." + action);
		// extras come as key, value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// create and handleIntent run onHandleIntent on the test thread, so its effects are
		// visible as soon as this returns.
		return Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent().get();
	}

	private Intent nextRegisterRequest() {
		return shadowOf(application).getNextStartedService();
	}

	@Test
	public void registerKeepsTheDeliveredId() {
		plugin.Register("sender-1");
		Intent request = nextRegisterRequest();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("sender-1", request.getStringExtra("sender"));
		// Before any reply, the registration id is the empty string, not null.
		assertEquals("", plugin.GetRegistrationId());

		GCMIntentService service = deliver("REGISTRATION", "registration_id", "reg-1");
		assertEquals("reg-1", plugin.GetRegistrationId());
		assertArrayEquals(new String[] { "sender-1" }, service.getSenderIds(application));
		// With an id already held, Register sends no new request.
		plugin.Register("sender-1");
		assertNull(nextRegisterRequest());
	}

	@Test(expected = UnsupportedOperationException.class)
	public void registerRefusesADeviceWithoutGoogleServices() {
		shadowOf(application.getPackageManager()).removePackage("com.google.android.gsf");
		plugin.Register("sender-1");
	}

	@Test
	public void messageShowsANotificationThatOpensTheApp() {
		plugin.Register("sender-1");
		deliver("RECEIVE", "text", "hello");
		NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("a12017439", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void registeredOnServerFlagRoundTrips() {
		plugin.SetRegisteredOnServer(true);
		assertTrue(plugin.IsRegisteredOnServer());
		plugin.SetRegisteredOnServer(false);
		assertFalse(plugin.IsRegisteredOnServer());
	}

	@Test
	public void destroyReleasesTheRequestAndErrorsFollowTheirRules() {
		plugin.Register("sender-1");
		// Each request carries the app's PendingIntent under app, and Destroy must cancel it.
		PendingIntent app = nextRegisterRequest().getParcelableExtra("app");
		plugin.Destroy();
		assertTrue(shadowOf(app).isCanceled());
		// SERVICE_NOT_AVAILABLE is recoverable, so the base service registers again with the
		// sender ids, which still hold sender-1 after Destroy; ACCOUNT_MISSING goes to onError and
		// sends nothing.
		deliver("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		assertEquals("sender-1", nextRegisterRequest().getStringExtra("sender"));
		deliver("REGISTRATION", "error", "ACCOUNT_MISSING");
		assertNull(nextRegisterRequest());
		assertTrue(ShadowLog.getLogsForTag("GCMIntentService").isEmpty());

		// Once logging is on, the error, the deleted-messages notice and the unregistration give
		// four log lines in all under GCMIntentService.
		plugin.EnableLogging(true);
		deliver("REGISTRATION", "error", "ACCOUNT_MISSING");
		deliver("RECEIVE", "message_type", "deleted_messages", "total_deleted", "3");
		deliver("REGISTRATION", "unregistered", "jp.obdelor.a12017439");
		assertEquals("Received error: ACCOUNT_MISSING", ShadowLog.getLogsForTag("GCMIntentService").get(0).msg);
		assertEquals(4, ShadowLog.getLogsForTag("GCMIntentService").size());
	}
}
