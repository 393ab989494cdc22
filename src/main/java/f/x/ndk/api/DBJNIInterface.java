/*
 * Static bridge methods that the game's native and Lua layers call into Java. Getters read values
 * held by the AppManager singleton, or query device services through the current activity.
 * Requests that must reach the UI are not run here. They are posted as numbered Messages to the
 * GameAcitivity's dbHandler, so they run on that handler's thread in posting order. Many methods
 * first resolve the foreground activity through getGameAcitivity and do nothing, or return a
 * fallback, when it is not a GameAcitivity. The native declarations let Java call back into the
 * native library.
 */
package f.x.ndk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import f.x.AppManager;
import f.x.db.DBManager;
import f.x.location.LocationManager;
import f.x.pojo.PayInfo;
import f.x.pull.obj.TaskObject;
import f.x.sdk.ui.ErrorActivity;
import f.x.sdk.ui.GameAcitivity;
import f.x.tools.DBLog;
import f.x.tools.FileTools;
import f.x.tools.NetTools;
import f.x.tools.PhoneTools;

import java.io.File;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;

public class DBJNIInterface {
	/**
	 * Tag for the android.util.Log calls in this class.
	 */
	public static final String TAG = "JNIInterface";
	
	//获取SD卡路径
	public static String getSDPathJNI()
	{
		return FileTools.getExternalStorageDirectory();
	}
	
	//获取存储剩余空间
	public static int getStorageFreeSizeJNI()
	{
		return FileTools.getAvailaleSize();
	}
	
	/**
	 * Posts message code 0 with no payload. If the foreground activity is not a GameAcitivity, the
	 * request is dropped without any error reaching the caller.
	 */
	public static void dbRebootJNI(){
		Log.v(TAG, "RebootJNI");
		if (getGameAcitivity() != null) {
		    Message hmsg = new Message();
		    hmsg.what = 0;
		    getGameAcitivity().dbHandler.sendMessage(hmsg);
		}
	}
	
	/**
	 * The PayInfo is built from infoStr before the activity check, so its constructor runs even
	 * when the message is dropped. It is handed to dbHandler as msg.obj with code 3.
	 */
	public static void dbGotoPayJNI(final String infoStr){
		Log.v(TAG, "GotoPayJNI");
		PayInfo payInfo = new PayInfo(infoStr);
		if (getGameAcitivity() != null) {
		    Message hmsg = new Message();
		    hmsg.what = 3;
		    hmsg.obj = payInfo;
		    getGameAcitivity().dbHandler.sendMessage(hmsg);
		}
	}
	
	/**
	 * Same posting pattern with code 1. The code values must match the cases that dbHandler
	 * handles.
	 */
	public static void dbGotoLoginJNI(){
		Log.v(TAG, "GotoLoginJNI");
		if (getGameAcitivity() != null) {
		    Message hmsg = new Message();
		    hmsg.what = 1;
		    getGameAcitivity().dbHandler.sendMessage(hmsg);
		}
	}
	
	/**
	 * Same posting pattern with code 2.
	 */
	public static void dbGotoHomeJNI(){
		Log.v(TAG, "GotoHomeJNI");
		if (getGameAcitivity() != null) {
		    Message hmsg = new Message();
		    hmsg.what = 2;
		    getGameAcitivity().dbHandler.sendMessage(hmsg);
		}
	}
	
	/**
	 * Same posting pattern with code 5. Completion is not reported here; the state can be read
	 * through dbGetInitSDKState.
	 */
	public static void dbGotoInitSDKJNI() {
		Log.v(TAG, "GotoInitSDKJNI");
		if (getGameAcitivity() != null) {
		    Message hmsg = new Message();
		    hmsg.what = 5;
		    getGameAcitivity().dbHandler.sendMessage(hmsg);
		}
	}
	
	/**
	 * Same posting pattern with code 7. Unlike its neighbours, it writes no log line.
	 */
	public static void dbGotoExitSDKJNI() {
		if (getGameAcitivity() != null) {
		    Message hmsg = new Message();
		    hmsg.what = 7;
		    getGameAcitivity().dbHandler.sendMessage(hmsg);
		}
	}
	
	/**
	 * Returns the SDK init state that AppManager holds; the meaning of each value is defined
	 * there.
	 */
	public static int dbGetInitSDKState() {
		return AppManager.getAppManager().getSDKInitState();
	}
	
	/**
	 * Posts code 4 with the raw string as msg.obj.
	 */
	public static void dbInstallAPKJNI(final String val){
		Log.v(TAG, "InstallAPKJNI");
		if (getGameAcitivity() != null) {
		    Message hmsg = new Message();
		    hmsg.what = 4;
		    hmsg.obj = val;
		    getGameAcitivity().dbHandler.sendMessage(hmsg);
		}
	}
	
	public static void initPushManager() {
		getGameAcitivity();
	}
	
	/**
	 * DBManager is initialised with the activity before the singleton is used. A failing lookup is
	 * swallowed and leaves list_task null, so nothing is cancelled. Otherwise each matching task
	 * is cancelled one at a time.
	 */
	public static void cancelTask2Push(final String msg) {
		DBLog.w("cancelTask2Push:" + msg);
		if (getGameAcitivity() != null) {
			DBManager.initDBManager(getGameAcitivity());
			List<TaskObject> list_task = null;
			try {
				list_task = DBManager.getDBManager().getTask2TaskTable(msg);
			} catch (Exception e) {
			}
			if (list_task != null) {
				for (TaskObject taskObj : list_task) {
					DBManager.getDBManager().cancelData2TaskTable(taskObj);
				}
			}
		}
	}
	public static void setPushMsg(final String msg) {
		DBLog.w("setPushMsg:" + msg);
		try {
			new JSONArray(msg);
			getGameAcitivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The int timeout is widened to the long millisecond argument of Vibrator.vibrate.
	 */
	public static void vibrate(int timeout)
	{
		if (getGameAcitivity() != null) {
			Vibrator myVibrator = (Vibrator)getGameAcitivity().getSystemService(Context.VIBRATOR_SERVICE);
			myVibrator.vibrate(timeout);
		}
	}
	
	public static String getGameMark()
	{
		return AppManager.getAppManager().getPlatformInfo().getGameMark();
	}
	
	public static String getGameFlag()
	{
		return AppManager.getAppManager().getPlatformInfo().getGameFlag();
	}
	
	public static String getSDKNameJNI()
	{
		return AppManager.getAppManager().getPlatformInfo().getName();
	}
	
	public static String getGameResPathJNI()
	{
		return AppManager.getAppManager().getSettingInfo().getGameResDir();
	}
	
	public static String getGameLibPathJNI()
	{
		return AppManager.getAppManager().getSettingInfo().getGameLibDir();
	}
	
	public static String getGameDocPathJNI()
	{
		return AppManager.getAppManager().getSettingInfo().getGameDir();
	}
	
	public static int getSDKTypeJNI()
	{
		return AppManager.getAppManager().getPlatformInfo().getSdkType();
	}
	
	public static String getPhoneModelJNI()
	{
		return AppManager.getAppManager().getSettingInfo().getMODEL();
	}
	
	/**
	 * Declared native, so the body comes from a native library registered with the JVM.
	 */
	public static native String dbGetUserInfo();
	
	public static void setLoginMsgJNI(final String info) {
		AppManager.getAppManager().setLoginMsg(info);
	}
	
	public static String getLoginMsgJNI() {
		return AppManager.getAppManager().getLoginMsg();
	}
	
	public static native void dbInitSDKFinished();
	
	public static native void dbShowSoftInputHandler();
	public static native void dbHideSoftInputHandler();
	
	
	/**
	 * Launches ErrorActivity from the current activity, whatever its type. The intent carries the
	 * log upload URL and the log file, directory and zip names from the settings, so that screen
	 * can gather and send the logs.
	 */
	public static void doNativeCrash4JNI() {
		Log.e(TAG, "NativeCrashJNI");
		Intent in = new Intent(AppManager.getAppManager().getCurActivity(),
				ErrorActivity.class);
		in.putExtra("REPORT_CONTENT", "doNativeCrash4JNI");
		in.putExtra("UPLOAD_LOG_FILE_URL", AppManager.getAppManager().getSettingInfo().getUpLoadFileUrl());
		in.putExtra("LOG_FILE_NAME", AppManager.getAppManager().getSettingInfo().getLogFileName());
		in.putExtra("GAME_DOC_NAME", AppManager.getAppManager().getSettingInfo().getGameDir());
		in.putExtra("LOG_ZIP_NAME", AppManager.getAppManager().getSettingInfo().getLogZipName());
		in.putExtra("LOG_DIR_NAME", AppManager.getAppManager().getSettingInfo().getLogDirName());
		AppManager.getAppManager().getCurActivity().startActivity(in);
	}
	
	public static String getLocalMacAddressJNI() {
		return PhoneTools.getLocalMacAddress();
	}
	
	/**
	 * Returns 1 whenever NetTools throws; otherwise it returns whatever NetTools reports.
	 */
	public static int getNetTypeJNI() {
		int result = 1;
		try {
			result = NetTools.getNetConnectionType(getGameAcitivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static float getAvailMemoryJNI() {
		return PhoneTools.getAvailMemory();
	}
	
	public static String getAppVersionJNI() {
		return AppManager.getAppManager().getPlatformInfo().getVersion();
	}
	
	/**
	 * Reads the static Build.CPU_ABI field; "unknow" is returned only if reading it throws.
	 */
	public static String getCPUAPI() {
		String strValue = "unknow";
		try {
			strValue = Build.CPU_ABI;
		} catch (Exception e) {
			strValue = "unknow";
		}
		return strValue;
	}
	
	/**
	 * Returns the API level as a decimal string; for example, SDK_INT 28 gives "28".
	 */
	public static String getOSVersion() {
		String strValue = "unknow";
		try {
			int sdkInt = Build.VERSION.SDK_INT;
			strValue = "" + sdkInt;
		} catch (Exception e) {
			DBLog.e("getOSVersion Error");
			strValue = "unknow";
		}
		return strValue;
	}
	
	/**
	 * Joins every entry of /system/fonts as a full path, each followed by "|". For example, a.ttf
	 * and b.ttf give "/system/fonts/a.ttf|/system/fonts/b.ttf|". An unreadable directory gives an
	 * empty string.
	 */
	public static String getSystemTTFs() {
		String result = "";
		try {
			String dirstr = File.separatorChar+"system"+File.separatorChar+"fonts";
			File dir = new File(dirstr);
			String []filelist = dir.list();
			if (filelist != null) {
				for (int i = 0; i < filelist.length; ++i) {
					result += dirstr + File.separatorChar + filelist[i] + "|";
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Never returns null: no activity, no service, a null device id or any exception all yield "".
	 */
	public static String getPhoneIMEI() {
		String result = "";
		try {
			Activity curActivity = AppManager.getAppManager().getCurActivity();
			TelephonyManager tm = null;
			if (curActivity != null) {
				tm = (TelephonyManager)curActivity.getSystemService(Context.TELEPHONY_SERVICE);
			}
			if (tm != null) {
				result = tm.getDeviceId();
			} else {
				result = "";
			}
			if (result == null) {
				result = "";
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Unlike getPhoneIMEI, a null subscriber id from TelephonyManager is passed through unchanged.
	 */
	public static String getPhoneIMSI() {
		String result = "";
		Activity curActivity = AppManager.getAppManager().getCurActivity();
		if (curActivity == null) {
			return result;
		}
		try {
			TelephonyManager tm = (TelephonyManager)curActivity.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				result = tm.getSubscriberId();
			}
		} catch (Exception e) {
			result = "";
		}
		return result;
	}

	/**
	 * Gives "" when there is no activity, no WifiManager, no connection info or an exception. A
	 * null MAC is also turned into "".
	 */
	public static String getPhoneMAC() {
		String result = "";
		Activity curActivity = AppManager.getAppManager().getCurActivity();
		if (curActivity == null) {
			return result;
		}
		try {
			WifiManager wifi = (WifiManager)curActivity.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null) {
					result = info.getMacAddress();
				}
			} else {
				result = "";
			}
		} catch (Exception e) {
			result = "";
		}
		if (result == null || "".equals(result)) {
			result = "";
		}
		return result;
	}
	
	/**
	 * The value 1 enables the flag and any other value disables it. The flag goes into the same
	 * "Cocos2dxPrefsFile" preferences that the Cocos2dx layer uses, and commit writes it
	 * synchronously.
	 */
	public static void pushSwitch(int val) {
		if (getGameAcitivity() != null) {
			SharedPreferences settings = getGameAcitivity().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("SETTINGS_NOTIFICATION_ENABLED", val==1);
			editor.commit();
		}
	}
	public static void pushSoundSwitch(int val) {
		if (getGameAcitivity() != null) {
			SharedPreferences settings = getGameAcitivity().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("SETTINGS_SOUND_ENABLED", val==1);
			editor.commit();
		}
	}
	
	/**
	 * Falls back from the device id to the Wi-Fi MAC only when the id is null. "110" survives only
	 * if an exception is thrown, because both branches above overwrite result first. A null left
	 * at the end becomes "".
	 */
	public static String getTelephonyIMEI() {
		String result = "110";
		try {
			Activity curActivity = AppManager.getAppManager().getCurActivity();
			TelephonyManager tm = null;
			if (curActivity != null) {
				tm = (TelephonyManager)curActivity.getSystemService(Context.TELEPHONY_SERVICE);
			}
			if (tm != null) {
				result = tm.getDeviceId();
			} else {
				result = "";
			}
			if (result == null) {
				if (curActivity != null) {
					WifiManager wifi = (WifiManager)curActivity.getSystemService(Context.WIFI_SERVICE);
					if (wifi != null) {
						WifiInfo info = wifi.getConnectionInfo();
						if (info != null) {
							result = info.getMacAddress();
						}
					} else {
						result = "";
					}
				}
			}
		} catch (Exception e) {
			result = "110";
		}
		if (result == null) {
			result = "";
		}
		return result;
	}
	
	/**
	 * Hands msg to the Lua global DBLocationMsgCallback on the calling thread. The int it returns
	 * is ignored, and nothing is passed on while no GameAcitivity is in front.
	 */
	public static void setLocationMsg(final String msg) {
		if (getGameAcitivity() != null) {
			Cocos2dxLuaJavaBridge.CallLuaGlobalFunctionWithStringReturnInt("DBLocationMsgCallback", msg);
		}
	}
	
	/**
	 * Starts a location lookup through LocationManager; nothing is returned to the caller here.
	 */
	public static void getLocationMsg() {
		if (getGameAcitivity() != null) {
			LocationManager.getLocation(getGameAcitivity());
		}
	}
	
	/**
	 * Stores the host string under SETTINGS_PULL_HOST in the shared Cocos2dx preferences file.
	 */
	public static void setPullHost(final String val) {
		if (getGameAcitivity() != null) {
			SharedPreferences settings = getGameAcitivity().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("SETTINGS_PULL_HOST", val);
			editor.commit();
		}
	}
	
	/**
	 * Delegates to the static Cocos2dxActivity.openURL.
	 */
	public static void openURL(final String url) {
		Cocos2dxActivity.openURL(url);
	}
	
	/**
	 * Expects a JSON object with string fields "action" and "parameter", for example
	 * {"action":"web","parameter":"..."}. A missing field or malformed JSON throws, and the stack
	 * trace is printed.
	 */
	public static void doAction2SDKJNI(final String actInfoStr) {
		try {
		    JSONObject obj = new JSONObject(actInfoStr);
			String act = obj.getString("action");
			String param = obj.getString("parameter");
			
			// "web" opens the parameter as a URI from whatever activity is current; with no current
			// activity, or no app for the URI, nothing is done. Every other action needs a
			// GameAcitivity and is silently skipped without one.
			if (act.equals("web")) {
				Uri uri = Uri.parse(param);
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				AppManager.getAppManager().getCurActivity().startActivity(it);
			} else if (getGameAcitivity() != null) {
				getGameAcitivity().doActionFromGame(act, param);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the sub-channel from the platform info that AppManager holds.
	 */
	public static String getSubChannel() {
		return AppManager.getAppManager().getPlatformInfo().getSubChannel();
	}
	
	/**
	 * Re-reads the current activity on every call, so callers get a GameAcitivity or null at that
	 * moment. A result is not kept between calls.
	 */
	public static GameAcitivity getGameAcitivity() {
		Activity curActivity = AppManager.getAppManager().getCurActivity();
		if (curActivity instanceof GameAcitivity) {
			return (GameAcitivity)curActivity;
		}
		return null;
	}
}
