/*
 * Runs the SDK authorization for FacebookPlugin.login, using the static instance login assigns
 * before starting it. Every outcome closes the activity: success saves the token, sets state 2 and
 * notifies Unity, while a Facebook error, dialog error or cancel sets state 3 without notifying.
 * onActivityResult forwards results to authorizeCallback so the SDK can finish.
 */
package jp.co.belmerel.facebookplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.unity3d.player.UnityPlayer;

public class FacebookPluginActivity extends Activity {

	public static Facebook facebook = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an instance from login there is nothing to authorize, so it closes immediately.
		if(facebook == null)
		{
			finish();
		}
		else
		{
			facebook.authorize(this,
					new String[] { "publish_actions" },
					 new Facebook.DialogListener() {
						public void onComplete(Bundle values) {
							Log.i("FaceBookPlugin", "onComplete");
							FacebookPlugin.updateSessionInfo();
							FacebookPlugin.nLoginWork = 2;
							UnityPlayer.UnitySendMessage("FacebookControl", "DidLoginSuccess", "success");
							finish();
						}

						public void onFacebookError(FacebookError error) {
							Log.i("FaceBookPlugin", "onFacebookError " + error.toString());
							FacebookPlugin.nLoginWork = 3;
							finish();
						}

						public void onError(DialogError e) {
							Log.i("FaceBookPlugin", "onError " + e.toString());
							FacebookPlugin.nLoginWork = 3;
							finish();
						}

						public void onCancel() {
							Log.i("FaceBookPlugin", "onCancel");
							FacebookPlugin.nLoginWork = 3;
							finish();
						}
					});
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
}
