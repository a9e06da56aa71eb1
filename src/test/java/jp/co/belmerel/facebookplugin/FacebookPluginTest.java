/*
 * Drives FacebookPlugin's login and logout under Robolectric, with the test itself answering the
 * sign-in page that the Facebook client stub starts. Each test starts the app through
 * UnityTestSupport, which resets the plug-ins' static state, and init reads any saved session back
 * from the activity's private preferences. The asserted login work values are 1 while a login is
 * underway, 2 after success, 3 after a failure and 0 after logout. Messages to Unity are read back
 * from the log tag that UnityTestSupport watches.
 */
package jp.co.belmerel.facebookplugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.obdelor.a12017439.UnityPlayerActivity;
import jp.obdelor.a12017439.UnityTestSupport;

@RunWith(RobolectricTestRunner.class)
public class FacebookPluginTest {

	private static final String SUCCESS = "FacebookControl.DidLoginSuccess(success)";
	private UnityPlayerActivity activity;
	private SharedPreferences preferences;

	@Before
	public void startApp() {
		activity = UnityTestSupport.start();
		// The plug-in's session is expected in these preferences, under now_access_token and
		// now_access_expires.
		preferences = activity.getPreferences(Activity.MODE_PRIVATE);
		FacebookPlugin.init("app-id");
	}

	/** Logs in through FacebookPluginActivity, which answers the sign-in page's result as given. */
	private void loginAnswered(int resultCode, Intent result) {
		FacebookPlugin.login();
		assertEquals(1, FacebookPlugin.getLoginWork());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacebookPluginActivity.class.getName(), started.getComponent().getClassName());
		// setup runs the activity's start-up callbacks, in which it must start the sign-in page
		// for a result; receiveResult then hands the answer back as onActivityResult would.
		FacebookPluginActivity page = Robolectric.buildActivity(FacebookPluginActivity.class, started).setup().get();
		Intent signIn = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals("publish_actions", signIn.getStringExtra("scope"));
		shadowOf(page).receiveResult(signIn, resultCode, result);
		assertTrue(page.isFinishing());
	}

	@Test
	public void loginSavesTheSessionAndTellsUnity() {
		// expires_in is in seconds, so the stub sets the expiry to now plus 3,600,000 ms.
		loginAnswered(Activity.RESULT_OK, new Intent().putExtra("access_token", "token-1").putExtra("expires_in", "3600"));
		assertEquals(2, FacebookPlugin.getLoginWork());
		assertEquals(asList(SUCCESS), UnityTestSupport.messagesToUnity());
		assertEquals("token-1", preferences.getString("now_access_token", null));
		assertTrue(FacebookPlugin.isLogin());

		// A fresh init must restore the token from the preferences alone.
		FacebookPlugin.init("app-id");
		assertEquals("token-1", FacebookPlugin.getAccessToken());
	}

	@Test
	public void cancelAndErrorFailTheLoginSilently() {
		loginAnswered(Activity.RESULT_CANCELED, null);
		assertEquals(3, FacebookPlugin.getLoginWork());
		loginAnswered(Activity.RESULT_OK, new Intent().putExtra("error", "access_denied"));
		assertEquals(3, FacebookPlugin.getLoginWork());
		assertEquals(asList(), UnityTestSupport.messagesToUnity());
		assertFalse(FacebookPlugin.isLogin());
	}

	@Test
	public void savedUnexpiredSessionLogsInAtOnce() {
		// An expiry of 0 lies in the past, so the saved token does not count as a session.
		preferences.edit().putString("now_access_token", "saved").putLong("now_access_expires", 0).commit();
		FacebookPlugin.init("app-id");
		assertFalse(FacebookPlugin.restoreSessionInfo());

		preferences.edit().putLong("now_access_expires", System.currentTimeMillis() + 60000).commit();
		FacebookPlugin.init("app-id");
		FacebookPlugin.login();
		assertEquals(2, FacebookPlugin.getLoginWork());
		assertEquals(asList(SUCCESS), UnityTestSupport.messagesToUnity());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void logoutClearsTheSession() throws InterruptedException {
		loginAnswered(Activity.RESULT_OK, new Intent().putExtra("access_token", "token-1").putExtra("expires_in", "3600"));
		FacebookPlugin.logout();
		assertEquals(0, FacebookPlugin.getLoginWork());
		assertTrue(preferences.getAll().isEmpty());
		// The preferences are already empty, but the stub's logout clears the token on a thread of
		// its own, so the test polls; await gives up after about 5 s without failing, leaving the
		// next assertion to fail.
		UnityTestSupport.await(() -> FacebookPlugin.getAccessToken() == null);
		assertFalse(FacebookPlugin.isLogin());
	}
}
