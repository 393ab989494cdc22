/*
 * Stand-in for the channel's login and pay SDK (plain; the real service is not rebuilt). login
 * fails until a test's own call signs an account in; pay answers unpaid unless a test's own call
 * sets it paid; exit has no exit dialog. setData, setRoleData and pay log what they are given.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class SFOnlineHelper {
	public static final String TAG = "SFOnlineHelper";

	private static SFOnlineLoginListener loginListener;
	private static SFOnlineUser signedInUser;
	private static boolean paid = false;

	/** For a test: the account that the SDK's login dialog signs in next (null: none). */
	public static void signIn(SFOnlineUser user) {
		signedInUser = user;
	}

	/** For a test: whether pay answers paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		loginListener = listener;
	}

	public static void login(Activity activity, Object customParams) {
		if (loginListener == null) {
			return;
		}
		if (signedInUser == null) {
			loginListener.onLoginFailed("no account signed in", customParams);
		} else {
			loginListener.onLoginSuccess(signedInUser, customParams);
		}
	}

	public static void pay(Context context, int unitPrice, String itemName, int count, String callBackInfo,
			String callBackUrl, SFOnlinePayResultListener listener) {
		Log.i(TAG, "pay " + unitPrice + "|" + itemName + "|" + count + "|" + callBackInfo + "|" + callBackUrl);
		if (paid) {
			listener.onSuccess("paid");
		} else {
			listener.onFailed("unpaid");
		}
	}

	public static void setData(Context context, String key, String value) {
		Log.i(TAG, "setData " + key + "|" + value);
	}

	public static void setRoleData(Context context, String roleId, String roleName, String roleLevel, String zoneId,
			String zoneName) {
		Log.i(TAG, "setRoleData " + roleId + "|" + roleName + "|" + roleLevel + "|" + zoneId + "|" + zoneName);
	}

	public static void exit(Activity activity, SFOnlineExitListener listener) {
		listener.onNoExiterProvide();
	}

	public static void onCreate(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}
}
