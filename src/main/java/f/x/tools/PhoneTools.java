package f.x.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import f.x.AppManager;

public class PhoneTools {
	/** Wi-Fi的MAC地址，取不到时返回"" */
	public static String getLocalMacAddress() {
		Context context = AppManager.getAppManager().getCurActivity();
		if (context == null) {
			return "";
		}
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}

	/** 可用内存（M），取不到时返回0 */
	public static float getAvailMemory() {
		Context context = AppManager.getAppManager().getCurActivity();
		if (context == null) {
			return 0;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem / 1024f / 1024f;
	}
}
