/*
 * Drives TwitterPlugin's OAuth login against a TwitterOAuthServer run by the test, through
 * TwitterPluginActivity's WebView client. A login starts that activity for a result on the
 * authorization page. The test fetches that page itself and feeds the resulting URL to the client,
 * which either hands on the verifier or marks the login failed. The access token and secret are
 * expected in the shared preferences jp.co.belmerel.twp.oauth under token and secret, and a saved
 * pair lets login skip the page.
 */
package jp.co.belmerel.twitterplugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.obdelor.a12017439.UnityPlayerActivity;
import jp.obdelor.a12017439.UnityTestSupport;
import twitteroauth.TwitterOAuthServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterPluginTest {

	private static final String CALLBACK = "app://twitter-callback";
	private static final String SUCCESS = "TwitterControl.DidLoginSuccess(message)";
	/** One server for the class: twitter4j keeps the authorization URL of its first configuration. */
	private static TwitterOAuthServer server;
	private UnityPlayerActivity activity;
	private SharedPreferences preferences;

	@BeforeClass
	public static void startServer() throws Exception {
		// Created once before all tests and stopped after them, with the same consumer key and
		// callback the tests use.
		server = new TwitterOAuthServer("consumer-key", CALLBACK);
		server.pointTwitter4j();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void startApp() {
		activity = UnityTestSupport.start();
		preferences = activity.getSharedPreferences("jp.co.belmerel.twp.oauth", Activity.MODE_PRIVATE);
		TwitterPlugin.init("consumer-key", "consumer-secret");
	}

	/** Logs in up to the authorization page, and answers the client of its WebView. */
	private WebView loginToAuthorizationPage() {
		TwitterPlugin.login(CALLBACK);
		assertEquals(1, TwitterPlugin.getLoginWork());
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TwitterPluginActivity.class.getName(), started.getComponent().getClassName());
		TwitterPluginActivity page = Robolectric.buildActivity(TwitterPluginActivity.class, started).setup().get();
		// TwitterPluginActivity sets the WebView as its content view, so it is the only child of
		// the content frame.
		return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void loginThroughTheAuthorizationPageSavesTheAccessToken() throws Exception {
		WebView webView = loginToAuthorizationPage();
		// Robolectric's WebView loads nothing, so the server's browse follows the loaded
		// authorization URL and gives the callback URL that the client must accept.
		String callback = TwitterOAuthServer.browse(shadowOf(webView).getLastLoadedUrl());
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback));
		// Work 2 need not be reached by the time the client returns, so the test polls; await
		// stops after about 5 s without failing, and the next assertion then reports the timeout.
		UnityTestSupport.await(() -> TwitterPlugin.getLoginWork() == 2);
		assertEquals(2, TwitterPlugin.getLoginWork());
		assertEquals(asList(SUCCESS), UnityTestSupport.messagesToUnity());
		assertEquals(server.accessToken, preferences.getString("token", null));
		assertEquals(server.accessSecret, preferences.getString("secret", null));
		assertEquals(server.accessToken, TwitterPlugin.getAccessToken());
		assertEquals(server.accessSecret, TwitterPlugin.getAccessSecret());
		assertTrue(TwitterPlugin.isLogin());
	}

	@Test
	public void refusedAccessTokenFailsTheLogin() throws Exception {
		WebView webView = loginToAuthorizationPage();
		// A verifier other than the one the page gives must end the login with work 3.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, CALLBACK + "?oauth_verifier=wrong"));
		UnityTestSupport.await(() -> TwitterPlugin.getLoginWork() == 3);
		assertEquals(3, TwitterPlugin.getLoginWork());
		assertFalse(TwitterPlugin.isLogin());
	}

	@Test
	public void deniedAuthorizationFailsTheLogin() {
		WebView webView = loginToAuthorizationPage();
		// A URL outside the callback returns false so the WebView loads it itself; a callback
		// without oauth_verifier sets work 3 before returning, so no polling is needed.
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/other"));
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, CALLBACK + "?denied=x"));
		assertEquals(3, TwitterPlugin.getLoginWork());
		assertFalse(TwitterPlugin.isLogin());
	}

	@Test
	public void refusedRequestTokenFailsTheLogin() {
		// With the key wrong-key, login must fail at the request token step: work 3 and no page
		// started.
		TwitterPlugin.init("wrong-key", "consumer-secret");
		TwitterPlugin.login(CALLBACK);
		assertEquals(3, TwitterPlugin.getLoginWork());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void savedTokenLogsInAtOnceAndLogoutRemovesIt() {
		// A saved token and secret let login succeed without TwitterPluginActivity; logout must
		// then clear both the in-memory pair and the preferences.
		preferences.edit().putString("token", "saved-token").putString("secret", "saved-secret").commit();
		TwitterPlugin.login(CALLBACK);
		assertEquals(2, TwitterPlugin.getLoginWork());
		assertEquals(asList(SUCCESS), UnityTestSupport.messagesToUnity());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("saved-secret", TwitterPlugin.getAccessSecret());

		TwitterPlugin.logout();
		assertEquals(0, TwitterPlugin.getLoginWork());
		assertNull(TwitterPlugin.getAccessToken());
		assertFalse(TwitterPlugin.isLogin());
		assertTrue(preferences.getAll().isEmpty());
	}
}
