package jp.co.belmerel.twitterplugin;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the authorization page given in auth_url, and hands the oauth_verifier of the callback URL
 * to TwitterPlugin.
 */
public class TwitterPluginActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(TwitterPlugin.callbackURL)) {
					return false;
				}
				String oauthVerifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				if (oauthVerifier != null) {
					TwitterPlugin.storeAccessToken(oauthVerifier);
				} else {
					// Denied by the user, as FacebookPluginActivity does on a cancel.
					TwitterPlugin.setLoginWork(3);
				}
				finish();
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("auth_url"));
	}
}
