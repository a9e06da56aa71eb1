// Stand-in for the Facebook SDK's client: Facebook's sign-in service is not rebuilt here, and nothing
// goes to the network. authorize starts the sign-in page for a result; whoever answers that intent
// (a run, in this host) delivers the result, and authorizeCallback turns it into the listener's call.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class Facebook {

	public static final String AUTHORIZE_ACTION = "com.facebook.android.AUTHORIZE";
	public static final int AUTHORIZE_REQUEST = 1;

	private final String appId;
	private String accessToken;
	private long accessExpires;
	private DialogListener listener;

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		this.listener = listener;
		Intent intent = new Intent(AUTHORIZE_ACTION);
		intent.putExtra("client_id", appId);
		intent.putExtra("scope", TextUtils.join(",", permissions));
		activity.startActivityForResult(intent, AUTHORIZE_REQUEST);
	}

	/** Expects access_token and expires_in (seconds) on a RESULT_OK, or error. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != AUTHORIZE_REQUEST) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			listener.onCancel();
		} else if (data == null) {
			listener.onError(new DialogError("the sign-in page gave no answer"));
		} else if (data.getStringExtra("error") != null) {
			listener.onFacebookError(new FacebookError(data.getStringExtra("error")));
		} else {
			setAccessToken(data.getStringExtra("access_token"));
			setAccessExpires(System.currentTimeMillis() + 1000 * Long.parseLong(data.getStringExtra("expires_in")));
			listener.onComplete(data.getExtras());
		}
	}

	public boolean isSessionValid() {
		return accessToken != null && accessExpires > System.currentTimeMillis();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}
