/*
 * Wraps android.util.Log under the tag DBLog and writes only while AppManager's printLog is on,
 * which is off by default.
 */
package f.x.tools;

import android.util.Log;

import f.x.AppManager;

/**
 * 日志输出，只在AppManager开启输出日志时写
 */
public class DBLog {
	public static final String TAG = "DBLog";

	public static void v(String msg) {
		if (AppManager.getAppManager().isPrintLog()) {
			Log.v(TAG, msg);
		}
	}

	public static void w(String msg) {
		if (AppManager.getAppManager().isPrintLog()) {
			Log.w(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (AppManager.getAppManager().isPrintLog()) {
			Log.e(TAG, msg);
		}
	}
}
