/*
 * Connects a Unity game to the Facebook SDK through one static Facebook instance, saving its
 * access token and expiry in the current activity's private preferences so a session survives
 * restarts. init must run first, because every other method uses the static instance. login
 * restores the saved token; if the session is valid it reports success to Unity at once, otherwise
 * it passes the instance to FacebookPluginActivity, which writes the outcome into nLoginWork.
 * logout clears the saved data and signs out asynchronously, rebuilding the instance through init
 * on success.
 */
package jp.co.belmerel.facebookplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.Session;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.unity3d.player.UnityPlayer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookPlugin {

	/**
	 * Replaced on every init, so the reference login hands to FacebookPluginActivity can outlive
	 * it.
	 */
	private static Facebook facebookInstance_ = null;
	private static String facebookAppId = null;
	/**
	 * Public so FacebookPluginActivity can write 2 or 3 into it directly; Unity polls it through
	 * getLoginWork.
	 */
	public static int nLoginWork = 0;
	private static final String KEY_ACCESS_TOKEN = "now_access_token";
	private static final String KEY_ACCESS_EXPIRES = "now_access_expires";



	//-------------------------------------------------
	//!
	//! 初期化
	//!
	//-------------------------------------------------
	public static void init(String appId){
		Log.i("FaceBookPlugin", "init_" + appId);

		facebookAppId = appId;
		nLoginWork = 0;
		facebookInstance_ = new Facebook(appId);
		// A token saved before a restart is applied here, so isLogin can be true right after init.
		FacebookPlugin.restoreSessionInfo();
	}


	//-------------------------------------------------
	//!
	//! ログイン
	//!
	//-------------------------------------------------
	public static void login() {
		FacebookPlugin.restoreSessionInfo();
		Log.i("FaceBookPlugin", "Login_Run");
		if (!facebookInstance_.isSessionValid() ) {
			Activity activity = UnityPlayer.currentActivity;
			// ActivityへFacebookインスタンスを付帯
			FacebookPluginActivity.facebook = facebookInstance_;
			Intent intent = new Intent(activity, FacebookPluginActivity.class);
			nLoginWork = 1;
			activity.startActivity(intent);
		} else {
			nLoginWork = 2;
			UnityPlayer.UnitySendMessage("FacebookControl", "DidLoginSuccess", "success");
		}
	}


	//-------------------------------------------------
	//!
	//! ログアウト
	//!
	//-------------------------------------------------
	public static void logout(){
		// Kept so every failing callback can restore the earlier state; only onComplete leaves it
		// at 0.
		final int preLoginWork = nLoginWork;
		nLoginWork = 0;
		// Cleared before the network call, so even a failed logout stops the next init or login
		// from restoring the token.
		clearSessionInfo();
		Activity activity = UnityPlayer.currentActivity;
		Log.i("FaceBookPlugin", "AsyncLogout_Run");
		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebookInstance_);
		Session.initializeStaticContext(activity.getApplicationContext());//Facebook SDKの初期化
		asyncRunner.logout(activity.getApplicationContext(), new AsyncFacebookRunner.RequestListener() {

			@Override
			public void onComplete(String response, Object state) {
				Log.i("FaceBookPlugin", "AsyncLogout_Success");
				// Builds a fresh instance and resets state to 0; restoreSessionInfo finds nothing
				// because the keys were removed.
				FacebookPlugin.init(facebookAppId);
			}

			@Override
			public void onIOException(IOException e, Object state) {
				nLoginWork = preLoginWork;
				Log.w("FaceBookPlugin", "AsyncLogout_IOException");
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
				nLoginWork = preLoginWork;
				Log.w("FaceBookPlugin", "AsyncLogout_FileNotFoundException");
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
				nLoginWork = preLoginWork;
				Log.w("FaceBookPlugin", "AsyncLogout_MalformedURLException");
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
				nLoginWork = preLoginWork;
				Log.w("Facebook", "AsyncLogout_FacebookError");
			}
		});
	}

	public static void updateSessionInfo(){
		Activity activity = UnityPlayer.currentActivity;
		SharedPreferences sp = activity.getPreferences(Activity.MODE_PRIVATE);
		//保存する
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_ACCESS_TOKEN, facebookInstance_.getAccessToken() );	// アクセストークン
		editor.putLong(KEY_ACCESS_EXPIRES, facebookInstance_.getAccessExpires() );	// トークンの有効期限
		editor.commit();
	}

	public static void clearSessionInfo(){
		Activity activity = UnityPlayer.currentActivity;
		SharedPreferences sp = activity.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(KEY_ACCESS_TOKEN);
		editor.remove(KEY_ACCESS_EXPIRES);
		editor.commit();
	}

	/**
	 * Returns true and applies both values only when a token and a non-zero expiry are both saved;
	 * otherwise the instance is left as it was.
	 */
	public static boolean restoreSessionInfo(){
		boolean bRet = false;
		Activity activity = UnityPlayer.currentActivity;
		SharedPreferences sp = activity.getPreferences(Activity.MODE_PRIVATE);
		String access_token = sp.getString(KEY_ACCESS_TOKEN, null);
		long access_expires = sp.getLong(KEY_ACCESS_EXPIRES, 0);
		if ( access_token != null && 0 != access_expires ) {
			bRet = true;
			if(null != access_token){
				facebookInstance_.setAccessToken(access_token);
			}
			if(0 != access_expires){
				facebookInstance_.setAccessExpires(access_expires);
			}
		}

		return bRet;
	}

	public static String getAccessToken(){
		return facebookInstance_.getAccessToken();
	}

	//-------------------------------------------------
	//!
	//! ログイン状況の取得(0:ログアウト、1:ログイン中、2:ログイン済み、3:ログイン失敗)
	//!
	//-------------------------------------------------
	public static int getLoginWork() {

		return nLoginWork;
	}


	/**
	 * Judged by the SDK from token and expiry, not from nLoginWork, so after init with a saved
	 * unexpired token this is true while getLoginWork returns 0.
	 */
	public static boolean isLogin() {

		return facebookInstance_.isSessionValid();
	}

}
