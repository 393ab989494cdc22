/*
 * Holds, in one object created on the first getAppManager() call, the state that screens, tools
 * and SDK glue share: settings, channel platform info, the current Activity, the log switch, SDK
 * init state and the login message. Screens register themselves through setCurActivity. Both
 * screen wake locks depend on that registration, because they can only be created once some
 * Activity is current. DBLog reads printLog on every call, so nothing is logged until
 * setPrintLog(true).
 */
package f.x;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import f.x.pojo.PlatformInfo;
import f.x.pojo.SettingInfo;

/**
 * 全局管理：设置、平台信息、当前界面、唤醒锁、SDK状态与登录信息
 */
public class AppManager {
	private static AppManager appManager = null;

	private SettingInfo settingInfo = new SettingInfo();
	/**
	 * This stays null until setPlatformInfo is called.
	 */
	private PlatformInfo platformInfo = null;
	private Activity curActivity = null;
	private boolean multiTouch = true;
	private boolean printLog = false;
	private int sdkInitState = 0;
	private String loginMsg = "";
	/** 初始化与更新界面在前台时持有 */
	private PowerManager.WakeLock dbWakeLock = null;
	/** 进入更新界面与游戏后持有 */
	private PowerManager.WakeLock wakeLock = null;

	public static synchronized AppManager getAppManager() {
		if (appManager == null) {
			appManager = new AppManager();
		}
		return appManager;
	}

	public SettingInfo getSettingInfo() {
		return settingInfo;
	}

	public PlatformInfo getPlatformInfo() {
		return platformInfo;
	}

	public void setPlatformInfo(PlatformInfo platformInfo) {
		this.platformInfo = platformInfo;
	}

	public Activity getCurActivity() {
		return curActivity;
	}

	public void setCurActivity(Activity curActivity) {
		this.curActivity = curActivity;
	}

	public void setMultiTouch(boolean multiTouch) {
		this.multiTouch = multiTouch;
	}

	public boolean isPrintLog() {
		return printLog;
	}

	public void setPrintLog(boolean printLog) {
		this.printLog = printLog;
	}

	public int getSDKInitState() {
		return sdkInitState;
	}

	public void setSDKInitState(int sdkInitState) {
		this.sdkInitState = sdkInitState;
	}

	public String getLoginMsg() {
		return loginMsg;
	}

	public void setLoginMsg(String loginMsg) {
		this.loginMsg = loginMsg;
	}

	/** 创建（尚未创建且有当前界面时）并持有唤醒锁 */
	private PowerManager.WakeLock acquire(PowerManager.WakeLock lock, String tag) {
		// With no registered Activity no lock is created and null comes back, so a later call made
		// after a screen registers will create the lock.
		if (lock == null && curActivity != null) {
			PowerManager pm = (PowerManager) curActivity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);
		}
		// The isHeld check stops repeated acquire calls from adding extra holds on a
		// reference-counted lock, so one release frees it.
		if (lock != null && !lock.isHeld()) {
			lock.acquire();
		}
		return lock;
	}

	public synchronized void acquireDBWakeLock() {
		dbWakeLock = acquire(dbWakeLock, "f.x:DBWakeLock");
	}

	public synchronized void releaseDBWakeLock() {
		if (dbWakeLock != null && dbWakeLock.isHeld()) {
			dbWakeLock.release();
		}
	}

	public synchronized void acquireWakeLock() {
		wakeLock = acquire(wakeLock, "f.x:WakeLock");
	}
}
