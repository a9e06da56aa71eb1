/*
 * Shows a two-button modal alert for Unity and reports which button was pressed through
 * UnitySendMessage, to the GameObject and method that Init set.
 */
package jp.co.nc.sysalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

public class SysAlert {

	/**
	 * Both values are read at click time, so Init must run before a button is pressed.
	 */
	private String gameObject;
	private String callback;

	public void Init(String str, String cb) {
		gameObject = str;
		callback = cb;
	}

	public void Destroy() {
		gameObject = null;
		callback = null;
	}

	public void Show2Button(final String message,
			final String button1, final String button2) {
		
		final Activity activity = UnityPlayer.currentActivity;

		// Dialogs must be built on the UI thread, so the building is posted there.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

				alertDialogBuilder.setMessage(message);
				alertDialogBuilder.setPositiveButton(button1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The first button reports "0" and the second reports "1".
						UnityPlayer.UnitySendMessage(gameObject, callback, "0");
					}
				});
				alertDialogBuilder.setNegativeButton(button2, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UnityPlayer.UnitySendMessage(gameObject, callback, "1");
					}
				});
				// The dialog cannot be cancelled, so back or an outside tap cannot dismiss it
				// without sending a callback.
				alertDialogBuilder.setCancelable(false);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});
	}
}
