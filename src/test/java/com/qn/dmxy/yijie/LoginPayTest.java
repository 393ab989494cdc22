/*
 * Checks login, account switch, logout, pay, role reports and the back key on the game screen.
 * SFOnlineHelper.signIn chooses what its login answers, and its Log output under
 * SFOnlineHelper.TAG is read back as the record of what the SDK was given. Before each test,
 * gameWithSDK builds the game screen, clears LoginHelper's login flag and AppManager's login
 * message so each test starts logged out, and runs SDK init. Lua functions that the Java side
 * calls are planted with Cocos2dxLuaJavaBridge.registerLuaGlobalFunction, so a test can capture or
 * answer those calls.
 */
package com.qn.dmxy.yijie;

import static f.x.ndk.api.DBJNIInterface.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.qn.dmxy.yijie.util.LoginHelper;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import f.x.AppManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginPayTest {
	private static final SFOnlineUser ALICE = new SFOnlineUser("ch1", "u1", "alice", "p1", "t1");
	private static final SFOnlineUser BOB = new SFOnlineUser("ch2", "u2", "bob", "p1", "t2");
	private ZTActivity game;

	@Before
	public void gameWithSDK() {
		game = LaunchTest.game();
		LoginHelper.instance().setLogin(false);
		AppManager.getAppManager().setLoginMsg("");
		dbGotoInitSDKJNI();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * What SFOnlineHelper has logged, in call order, as plain message text.
	 */
	private static List<String> sdkLog() {
		return ShadowLog.getLogsForTag(SFOnlineHelper.TAG).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void loginBuildsTheLoginMessage() throws Exception {
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001");
		// signIn makes login succeed with ALICE; each message field maps back to one of her
		// constructor values: p1 to app, ch1 to sdk and the sub-channel, u1 to uin and account, t1
		// to sess and token.
		SFOnlineHelper.signIn(ALICE);
		dbGotoLoginJNI();
		idle();
		JSONObject msg = new JSONObject(getLoginMsgJNI());
		assertEquals("p1", msg.getString("app"));
		assertEquals("ch1", msg.getString("sdk"));
		assertEquals("u1", msg.getString("uin"));
		assertEquals("u1", msg.getString("account"));
		assertEquals("t1", msg.getString("sess"));
		assertEquals("t1", msg.getString("token"));
		assertEquals("dmxy", msg.getString("game_mark"));
		assertEquals("dmxy", msg.getString("flag"));
		assertEquals("android", msg.getString("os"));
		assertEquals("yijie", msg.getString("action"));
		// Device fields only have to be present; their values depend on the device shadows.
		for (String key : new String[] { "os_ver", "mobile", "net", "imei", "mac", "imsi" }) {
			assertTrue(key, msg.has(key));
		}
		assertEquals("ch1", getSubChannel());
	}

	@Test
	public void aSecondLoginIsAnAccountSwitch() {
		List<SFOnlineUser> userAtSwitch = new ArrayList<SFOnlineUser>();
		// The GoEnterLoginScene hook records which user LoginHelper holds at the moment it is
		// called.
		Cocos2dxLuaJavaBridge.registerLuaGlobalFunction("GoEnterLoginScene", s -> {
			userAtSwitch.add(LoginHelper.instance().getOnlineUser());
			return "";
		});
		SFOnlineHelper.signIn(ALICE);
		dbGotoLoginJNI();
		idle();
		// Logging in again with another account calls GoEnterLoginScene exactly once, while ALICE
		// is still the user, and only afterwards does BOB become the online user.
		SFOnlineHelper.signIn(BOB);
		dbGotoLoginJNI();
		idle();
		assertEquals(List.of(ALICE), userAtSwitch);
		assertEquals(BOB, LoginHelper.instance().getOnlineUser());
	}

	@Test
	public void failedLoginsShowToasts() {
		// signIn(null) makes login fail: a toast is shown and the login message stays empty.
		SFOnlineHelper.signIn(null);
		dbGotoLoginJNI();
		idle();
		assertEquals("账户登陆失败", ShadowToast.getTextOfLatestToast());
		assertEquals("", getLoginMsgJNI());

		// With ZTActivity.helper cleared, even a success callback shows the not-logged-in toast
		// and builds no message.
		ZTActivity.helper = null;
		game.onLoginSuccess(ALICE, null);
		assertEquals("账号未登录", ShadowToast.getTextOfLatestToast());
		assertEquals("", getLoginMsgJNI());
	}

	@Test
	public void logoutClearsTheUserThenReboots() {
		SFOnlineHelper.signIn(ALICE);
		dbGotoLoginJNI();
		idle();
		// Logout clears the user and the login flag at once, but the process kill is posted 200 ms
		// later: 199 ms of looper time is not enough, one more ms is.
		game.onLogout(null);
		assertNull(LoginHelper.instance().getOnlineUser());
		assertFalse(LoginHelper.instance().isLogin());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void payGivesTheSDKFenAndStaysUnpaid() {
		// The amount in yuan reaches the SDK in fen: 19.99 becomes 1999, with count 1, payParam as
		// the callback info and an empty callback URL at the end of the line.
		dbGotoPayJNI("{\"amount\":\"19.99\",\"goodsName\":\"60元宝\",\"payParam\":\"order-1\"}");
		idle();
		assertTrue(sdkLog().contains("pay 1999|60元宝|1|order-1|"));
		// SFOnlineHelper answers unpaid unless setPaid(true) was called, so the failure text
		// unpaid is what reaches DBLog after the order-number label.
		assertTrue(ShadowLog.getLogsForTag("DBLog").stream().anyMatch(l -> l.msg.equals("订单号:unpaid")));
	}

	@Test
	public void roleReportsCarryTheGamesInfo() {
		String info = "{\"role_id\":\"r1\",\"role_name\":\"n\",\"lv\":\"3\",\"server_id\":\"s1\",\"server_name\":\"sn\","
				+ "\"yuanbao\":\"9\",\"vip_lv\":\"1\",\"party_name\":\"p\",\"create_role_time\":\"100\"}";
		// GetGameInfo is planted to answer the role's info; each action below asks for it and
		// reports it to the SDK.
		Cocos2dxLuaJavaBridge.registerLuaGlobalFunction("GetGameInfo", s -> info);
		for (String action : new String[] { "createPlayerNotify", "ucSdkSubmitExtendData", "updateLevel" }) {
			doAction2SDKJNI("{\"action\":\"" + action + "\",\"parameter\":\"\"}");
		}
		List<String> log = sdkLog();
		// Only the part before the JSON, cut at "|{", is compared: createPlayerNotify gives
		// setData createrole, ucSdkSubmitExtendData gives setRoleData and then setData
		// enterServer, updateLevel gives setData levelup.
		assertEquals(List.of("setData createrole", "setRoleData r1|n|3|s1|sn", "setData enterServer", "setData levelup"),
				log.stream().map(l -> l.split("\\|\\{")[0]).collect(Collectors.toList()));
		// Keys are renamed in the JSON: create_role_time becomes roleCTime and yuanbao becomes
		// balance.
		assertTrue(log.get(0).contains("\"roleCTime\":\"100\"") && log.get(0).contains("\"balance\":\"9\""));

		// With only id and name known, the levelup JSON carries just roleId and roleName, in that
		// order; absent fields are left out, not sent empty.
		Cocos2dxLuaJavaBridge.registerLuaGlobalFunction("GetGameInfo", s -> "{\"role_id\":\"r1\",\"role_name\":\"n\"}");
		doAction2SDKJNI("{\"action\":\"updateLevel\",\"parameter\":\"\"}");
		List<String> after = sdkLog();
		assertEquals("setData levelup|{\"roleId\":\"r1\",\"roleName\":\"n\"}", after.get(after.size() - 1));
	}

	@Test
	public void theBackKeyGoesToTheGameWithoutAnExitDialog() {
		// With the need-back-key flag set, the back key is consumed: the flag is cleared, a
		// Cocos2dxGLSurfaceView log line ends in key code 4, and the screen does not finish.
		AppManager.getAppManager().getPlatformInfo().setNeedBackKey(true);
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(AppManager.getAppManager().getPlatformInfo().isNeedBackKey());
		assertTrue(ShadowLog.getLogsForTag("Cocos2dxGLSurfaceView").stream().anyMatch(l -> l.msg.endsWith(": 4")));
		assertFalse(game.isFinishing());
	}
}
