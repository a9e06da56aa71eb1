/*
 * Checks SysAlert's two-button dialog and the SysDevice queries on URLs, free space and package
 * name, each against the Robolectric shadow it reads.
 */
package jp.co.nc.sysdevice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.nc.sysalert.SysAlert;
import jp.obdelor.a12017439.UnityPlayerActivity;
import jp.obdelor.a12017439.UnityTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SystemPluginsTest {

	private UnityPlayerActivity activity;

	@Before
	public void startApp() {
		activity = UnityTestSupport.start();
	}

	@Test
	public void alertSendsTheChosenButton() {
		SysAlert alert = new SysAlert();
		// Results go to Unity as Dialog.OnButton, with 0 for the positive button and 1 for the
		// negative.
		alert.Init("Dialog", "OnButton");
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			alert.Show2Button("message", "Yes", "No");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertFalse(shadowOf(dialog).isCancelable());
			dialog.getButton(button).performClick();
			// Idling the main looper runs the work the click posts before the next dialog is
			// shown.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(asList("Dialog.OnButton(0)", "Dialog.OnButton(1)"), UnityTestSupport.messagesToUnity());
	}

	@Test
	public void canOpenURLWhenAnAppHandlesIt() {
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
		packages.addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		// CanOpenURL must find this activity for an http URL, and none for the unknown scheme
		// nothing.
		packages.addIntentFilterForActivity(browser, filter);
		assertTrue(SysDevice.CanOpenURL("http://example.com/"));
		assertFalse(SysDevice.CanOpenURL("nothing://here"));
	}

	@Test
	public void freeSizeAndPackageName() {
		// The disk has 100 blocks in all, 20 free and 10 available. GetFreeSize counts the
		// available ones, giving 10 × BLOCK_SIZE, and a null path gives 0.
		ShadowStatFs.registerStats("/data", 100, 20, 10);
		assertEquals(10L * ShadowStatFs.BLOCK_SIZE, SysDevice.GetFreeSize("/data"));
		assertEquals(0, SysDevice.GetFreeSize(null));
		assertEquals("jp.obdelor.a12017439", SysDevice.GetPackageName());
	}
}
