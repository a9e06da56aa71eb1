/*
 * Static helpers Unity calls to ask whether an installed app can open a URL, how many bytes are
 * free under a path, and the app's package name.
 */
package jp.co.nc.sysdevice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.StatFs;

import com.unity3d.player.UnityPlayer;

public class SysDevice {


	//-------------------------------------------------
	//!
	//! URLが開けるかの判定
	//!
	//-------------------------------------------------
	public static boolean CanOpenURL(String url){
		boolean open = false;
		Activity activity = UnityPlayer.currentActivity;
		PackageManager pm = activity.getPackageManager();
		Intent intent =
			new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// MATCH_DEFAULT_ONLY counts only activities in the default category, the ones
		// startActivity would consider.
		ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if(info != null)
		{
			open = true;
		}
		return open;
	}

	//-------------------------------------------------
	//!
	//! 空き容量の取得
	//!
	//-------------------------------------------------
	public static long GetFreeSize(String path)
	{
		long	size = 0;
		if(path != null)
		{
			StatFs	st = new StatFs(path);
			// The cast avoids int overflow: 4096-byte blocks times 1,000,000 gives 4,096,000,000.
			size = (long) st.getBlockSize() * st.getAvailableBlocks();
		}
		return size;
	}

	//-------------------------------------------------
	//!
	//! パッケージ名の取得
	//!
	//-------------------------------------------------
	public static String GetPackageName() {

		return UnityPlayer.currentActivity.getPackageName();
	}
}
