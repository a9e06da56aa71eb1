package jp.co.nc.gcmplugin;

import android.util.Log;

/**
 * Helper class providing methods and constants common to other classes in the
 * app.
 */
public final class CommonUtilities {

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMPlugin";
    
	static String strReceiver;
	static boolean enableLogging = false;

	/**
	 * Writes a debug log only after EnableLogging(true) has been called; logging is off by
	 * default.
	 */
	static void Log(String tag, String message) {
		if(enableLogging) {
			Log.d(tag, message);
		}
	}
}
