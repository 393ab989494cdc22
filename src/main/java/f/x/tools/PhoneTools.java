/*
 * Device queries: the MAC address comes from the native side, and free memory is read through the
 * current Activity.
 */
package f.x.tools;

import android.app.ActivityManager;
import android.content.Context;

import f.x.AppManager;
import f.x.ndk.api.DBJNIInterface;

public class PhoneTools {
	/** Wi-Fi的MAC地址，取不到时返回"" */
	public static String getLocalMacAddress() {
		return DBJNIInterface.getPhoneMAC();
	}

	/** 可用内存（M），取不到时返回0 */
	public static float getAvailMemory() {
		Context context = AppManager.getAppManager().getCurActivity();
		// Before any screen has registered with AppManager there is no context, so 0 is returned.
		if (context == null) {
			return 0;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Bytes are converted to megabytes as a float; for example, 1,610,612,736 bytes give
		// 1536.0.
		return mi.availMem / 1024f / 1024f;
	}
}
