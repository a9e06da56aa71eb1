// Stand-in for the Facebook SDK's Session: Facebook's sign-in service is not rebuilt here.
package com.facebook;

import android.content.Context;

public class Session {

	private static Context staticContext;

	public static void initializeStaticContext(Context context) {
		staticContext = context.getApplicationContext();
	}
}
