// Stand-in for the Facebook SDK's error from the sign-in page: Facebook is not rebuilt here.
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
