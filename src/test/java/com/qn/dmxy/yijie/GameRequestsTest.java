/*
 * Drives the game screen's native-facing requests through DBJNIInterface's static methods and
 * checks what they visibly leave behind under Robolectric: started intents, process kills,
 * vibrator time, shared preferences and device query answers. Each test first builds the game
 * screen with LaunchTest.game(), which also writes the settings, then calls the requests as the
 * native side would. Requests that post work to the main thread take effect only after idle()
 * drains the main looper, so each check of such a request follows an idle() call. The last test
 * puts another screen in front: the requests then leave no trace, while plain queries still
 * answer.
 */
package com.qn.dmxy.yijie;

import static f.x.ndk.api.DBJNIInterface.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import f.x.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GameRequestsTest {

	/**
	 * Runs the tasks already queued on the main looper, so requests that post to the UI thread
	 * have run before the assertions.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sdkInitRebootInstallHomeAndExitReachTheGameScreen() {
		ZTActivity game = LaunchTest.game();
		// Resetting to 0 means the 1 checked below can only come from this dbGotoInitSDKJNI call.
		AppManager.getAppManager().setSDKInitState(0);
		dbGotoInitSDKJNI();
		idle();
		assertEquals(1, dbGetInitSDKState());

		// The install request is checked through the intent it starts: a file: URI built from the
		// path, with the APK MIME type.
		dbInstallAPKJNI("/sdcard/u.apk");
		idle();
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals("file:///sdcard/u.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// The reboot request starts SplashActivity with FLAG_ACTIVITY_CLEAR_TOP and kills the
		// process; ShadowProcess records the kill rather than ending the test run.
		dbRebootJNI();
		idle();
		Intent launch = shadowOf(game).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// Home and SDK exit only have to run without throwing; nothing after them is asserted.
		dbGotoHomeJNI();
		dbGotoExitSDKJNI();
		idle();
	}

	@Test
	public void actionsUrlsVibrationAndSwitches() {
		ZTActivity game = LaunchTest.game();
		// A web action opens its parameter as a URL; with no parameter nothing is started.
		doAction2SDKJNI("{\"action\":\"web\",\"parameter\":\"http://localhost/a\"}");
		assertEquals("http://localhost/a", shadowOf(game).getNextStartedActivity().getDataString());
		doAction2SDKJNI("{\"action\":\"web\"}");
		assertNull(shadowOf(game).getNextStartedActivity());
		// With no current activity the web action is dropped: the next intent seen afterwards is
		// the one for b, so nothing was started for a.
		AppManager.getAppManager().setCurActivity(null);
		doAction2SDKJNI("{\"action\":\"web\",\"parameter\":\"http://localhost/a\"}");
		AppManager.getAppManager().setCurActivity(game);
		openURL("http://localhost/b");
		assertEquals("http://localhost/b", shadowOf(game).getNextStartedActivity().getDataString());

		// The vibrator shadow records the last duration asked for, here 300 ms.
		vibrate(300);
		assertEquals(300, shadowOf((android.os.Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// The switches are stored in Cocos2dxPrefsFile: 1 turns notifications on, 0 turns sound
		// off, and the pull host is kept as given.
		pushSwitch(1);
		pushSoundSwitch(0);
		setPullHost("localhost");
		SharedPreferences prefs = game.getSharedPreferences("Cocos2dxPrefsFile", 0);
		assertTrue(prefs.getBoolean("SETTINGS_NOTIFICATION_ENABLED", false));
		assertTrue(!prefs.getBoolean("SETTINGS_SOUND_ENABLED", true));
		assertEquals("localhost", prefs.getString("SETTINGS_PULL_HOST", null));
	}

	@Test
	public void queriesAnswerTheDevicesValues() {
		// Device values are planted in Build and in the system-service shadows first, so each
		// query below can be matched against a known value.
		ShadowBuild.setModel("M1");
		ZTActivity game = LaunchTest.game();
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860001");
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001");
		WifiManager wifi = (WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("02:00:00:00:00:01");
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));

		// Paths end with a slash: the SD root, then the package folder under it, with Resource/
		// and lib/ inside that.
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		assertEquals(sd, getSDPathJNI());
		// freeSpace(7) registers 7 MB on the SD card, and the free size comes back as 7, so it is
		// counted in MB, not bytes.
		LaunchTest.freeSpace(7);
		assertEquals(7, getStorageFreeSizeJNI());
		assertEquals("M1", getPhoneModelJNI());
		// 1 is the answer for the connected Wi-Fi network set above.
		assertEquals(1, getNetTypeJNI());
		// IMEI and MAC can each be read through two queries, and both must give the same value.
		assertEquals("860001", getTelephonyIMEI());
		assertEquals("860001", getPhoneIMEI());
		assertEquals("460001", getPhoneIMSI());
		assertEquals("02:00:00:00:00:01", getPhoneMAC());
		assertEquals("02:00:00:00:00:01", getLocalMacAddressJNI());
		// Available memory is only checked to be non-negative, since no value for it is planted
		// here.
		assertTrue(getAvailMemoryJNI() >= 0);
		assertEquals("" + Build.VERSION.SDK_INT, getOSVersion());
		assertEquals(Build.CPU_ABI, getCPUAPI());
		// Only has to run without throwing.
		getSystemTTFs();
		assertEquals(sd + "com.qn.dmxy.yijie/", getGameDocPathJNI());
		assertEquals(sd + "com.qn.dmxy.yijie/Resource/", getGameResPathJNI());
		assertEquals(sd + "com.qn.dmxy.yijie/lib/", getGameLibPathJNI());
		assertEquals("1.0.0", getAppVersionJNI());
		assertEquals("dmxy", getGameFlag());
		assertEquals("yijie", getSDKNameJNI());
		assertEquals(1, getSDKTypeJNI());
		// The sub-channel and the login message read back exactly what was last set.
		AppManager.getAppManager().getPlatformInfo().setSubChannel("c1");
		assertEquals("c1", getSubChannel());
		setLoginMsgJNI("{\"a\":1}");
		assertEquals("{\"a\":1}", getLoginMsgJNI());
	}

	@Test
	public void withNoGameScreenInFrontRequestsAreDropped() {
		LaunchTest.game();
		LaunchTest.freeSpace(100);
		// ZTInitActivity is shown after the game screen, so the requests below are made while it
		// is in front.
		ZTInitActivity init = LaunchTest.show(ZTInitActivity.class.getName(), null);
		AppManager.getAppManager().setSDKInitState(0);
		dbGotoInitSDKJNI();
		dbGotoLoginJNI();
		dbGotoPayJNI("{}");
		dbRebootJNI();
		vibrate(100);
		pushSwitch(1);
		idle();
		// The init state stays 0 and no switch reached the preferences, while getNetTypeJNI, a
		// plain query, still answers 1.
		assertEquals(0, dbGetInitSDKState());
		assertEquals(1, getNetTypeJNI());
		assertTrue(init.getSharedPreferences("Cocos2dxPrefsFile", 0).getAll().isEmpty());
	}
}
