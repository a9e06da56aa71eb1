/*
 * Drives an OAuth sign-in with twitter4j for a Unity game, keeping the token and secret in a
 * private preferences file and in static fields. init stores the consumer key and secret, which
 * login needs to build a new AsyncTwitter client. login reuses a saved token if one exists;
 * otherwise it fetches a request token and opens TwitterPluginActivity with the authorization URL.
 * The verifier must then go to storeAccessToken(String), whose asynchronous exchange reaches the
 * listener that saves the token and sets the state. nLoginWork_ holds 0 logged out, 1 in progress,
 * 2 logged in, 3 failed.
 */
package jp.co.belmerel.twitterplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterPlugin {
	/**
	 * Created anew by each login and set to null by logout.
	 */
	private static AsyncTwitter twitterInstance_ = null;
	public static int nLoginWork_ = 0;
	private static String accessToken = null;
	private static String accessSecret = null;
	private static String consumerKey = null;
	private static String consumerSecret = null;
	/**
	 * From the most recent login; the verifier exchange must use this same token.
	 */
	private static RequestToken requestToken_ = null;
	/**
	 * Set by each login; this class never reads it.
	 */
	public static String callbackURL;


	//-------------------------------------------------
	//!
	//! 初期化
	//!
	//-------------------------------------------------
	public static void init(String key, String secret){

		// Keeps any saved token; whether the user is logged in is decided later, in login.
		nLoginWork_ = 0;

		consumerKey = key;
		consumerSecret = secret;
	}

	//-------------------------------------------------
	//!
	//! ログイン
	//!
	//-------------------------------------------------
	public static void login(String _callbackURL) {

		callbackURL = _callbackURL;

		Activity activity = UnityPlayer.currentActivity;
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setUseSSL(true);
		AsyncTwitterFactory factory = new AsyncTwitterFactory(cb.build());
		twitterInstance_ = factory.getInstance();
		twitterInstance_.setOAuthConsumer(consumerKey, consumerSecret);
		// Registered before any request, so the exchange started by storeAccessToken(String)
		// reports here.
		twitterInstance_.addListener(new TwitterAdapter(){
			@Override
			public void gotOAuthAccessToken(AccessToken token) {
				// Saved and cached before Unity is told, so a handler calling isLogin or
				// getAccessToken sees the new values.
				storeAccessToken(token.getToken(), token.getTokenSecret());
				UnityPlayer.UnitySendMessage("TwitterControl", "DidLoginSuccess", "message");
				setLoginWork(2);
			}

			@Override
			public void onException(TwitterException e, TwitterMethod method) {
				// A failed exchange sets state 3, as a failed request token does.
				e.printStackTrace();
				setLoginWork(3);
			}
		});


		// Also loads accessToken and accessSecret, which the next line uses.
		if (restoreAccessToken()) {
			// login済みの場合
			twitterInstance_.setOAuthAccessToken(new AccessToken(accessToken, accessSecret));
			UnityPlayer.UnitySendMessage("TwitterControl", "DidLoginSuccess", "message");
			nLoginWork_ = 2;
		} else {
			// 未ログインの場合
			try {
				// Runs on the calling thread, so a failure lands in the catch below rather than in
				// the listener.
				requestToken_ = twitterInstance_.getOAuthRequestToken();

				Intent intent = new Intent(activity, TwitterPluginActivity.class);
				intent.putExtra("auth_url", requestToken_.getAuthorizationURL());
				// Stays 1 until the listener sets 2 or 3.
				nLoginWork_ = 1;

				activity.startActivityForResult(intent, 1);
			} catch (TwitterException e) {
				e.printStackTrace();
				nLoginWork_ = 3;
			}
		}
	}


	//-------------------------------------------------
	//!
	//! ログアウト
	//!
	//-------------------------------------------------
	public static void logout() {

		Activity activity = UnityPlayer.currentActivity;
		// Same file name and keys as restoreAccessToken and storeAccessToken(String, String); all
		// three must agree.
		SharedPreferences pref = activity.getSharedPreferences("jp.co.belmerel.twp.oauth", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove("token");
		editor.remove("secret");
		editor.commit();

		accessToken = null;
		accessSecret = null;
		nLoginWork_ = 0;

		if (twitterInstance_ != null) {
			twitterInstance_ = null;
		}
	}

	//-------------------------------------------------
	//!
	//! 認証情報の復元
	//!
	//-------------------------------------------------
	private static boolean restoreAccessToken() {

		Activity activity = UnityPlayer.currentActivity;
		SharedPreferences pref = activity.getSharedPreferences("jp.co.belmerel.twp.oauth", Activity.MODE_PRIVATE);
		// Overwrites the cached fields on each call, so isLogin also changes what getAccessToken
		// and getAccessSecret return.
		accessToken = pref.getString("token", null);
		accessSecret = pref.getString("secret", null);

		// A token without a secret, or the reverse, counts as logged out.
		if (accessToken == null || accessSecret == null) {
			return false;
		} else {
			return true;
		}
	}

	//-------------------------------------------------
	//!
	//! oauthverifierの取得＆設定
	//!
	//-------------------------------------------------
	public static void storeAccessToken(String oauthVerifier) {

		// The result arrives asynchronously in the listener added by login, which must have
		// fetched requestToken_ first.
		twitterInstance_.getOAuthAccessTokenAsync(requestToken_, oauthVerifier);
	}

	//-------------------------------------------------
	//!
	//! 認証情報の保存
	//!
	//-------------------------------------------------
	private static void storeAccessToken(String token, String secret) {

		Activity activity = UnityPlayer.currentActivity;
		SharedPreferences pref = activity.getSharedPreferences("jp.co.belmerel.twp.oauth", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("token", token);
		editor.putString("secret", secret);
		editor.commit();

		accessToken = token;
		accessSecret = secret;
	}

	//-------------------------------------------------
	//!
	//! ログイン状態
	//!
	//-------------------------------------------------
	public static int getLoginWork() {

		return nLoginWork_;
	}

	//-------------------------------------------------
	//!
	//! ログイン状態を設定
	//!
	//-------------------------------------------------
	public static void setLoginWork(int nLoginWork) {

		nLoginWork_ = nLoginWork;
	}

	//-------------------------------------------------
	//!
	//! ログイン状態の確認
	//!
	//-------------------------------------------------
	public static boolean isLogin() {

		// Checks saved credentials, not nLoginWork_, so during state 1 it stays false until the
		// exchange saves a token.
		return restoreAccessToken();
	}

	//-------------------------------------------------
	//!
	//! アクセストークンを取得
	//!
	//-------------------------------------------------
	public static String getAccessToken() {

		return accessToken;
	}

	//-------------------------------------------------
	//!
	//! アクセスシークレットを取得
	//!
	//-------------------------------------------------
	public static String getAccessSecret() {

		return accessSecret;
	}
}
