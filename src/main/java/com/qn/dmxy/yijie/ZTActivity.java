/*
 * Hosts the game and connects it to the channel SDK through SFOnlineHelper: initSDK registers this
 * activity as the login listener and takes the shared LoginHelper, which onLoginSuccess,
 * LoginCheck and onLogout then read and update. Game events arrive in doActionFromGame, which
 * reads the current role from the Lua function GetGameInfo and reports it to the SDK. After a
 * login, LoginCheck builds a JSON login message that createSid stores in AppManager. Each
 * lifecycle callback is forwarded to the SDK after the superclass runs, and the Back key goes
 * through the SDK exit flow.
 */
package com.qn.dmxy.yijie;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.qn.dmxy.yijie.util.LoginHelper;
import com.snowfish.cn.ganga.base.IUtils;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import f.x.AppManager;
import f.x.ndk.api.DBJNIInterface;
import f.x.pojo.PayInfo;
import f.x.pojo.PlatformInfo;
import f.x.sdk.ui.GameAcitivity;
import f.x.tools.DBLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏主界面，接入易接SDK的登录、支付、角色数据上报与退出
 */
public class ZTActivity extends GameAcitivity implements SFOnlineLoginListener{
	/**
	 * SDK 登录辅助类
	 */
	static LoginHelper helper =null;
	
	/**
	 * 在此方法中初始化SDK
	 */
	@Override
	public void initSDK() {
		//state优先放在前面
		AppManager.getAppManager().setSDKInitState(1);
		
		//注册登录回调，实现onLoginSuccess和onLoginFailed方法
		SFOnlineHelper.setLoginListener(this, this);
		
		// The helper field is static, so every ZTActivity instance shares this LoginHelper;
		// LoginCheck and the login callbacks treat a null helper as not logged in.
		helper = LoginHelper.instance();
	}
	
	/**
	 * 结束SDK相关的activity
	 */
	@Override
	public void exitSDK() {
	}
	
	/**
	 * 弹出渠道自己的登录框
	 */
	@Override
	public void gotoLogin() {
		// The result arrives later, in onLoginSuccess or onLoginFailed, which initSDK registered.
		SFOnlineHelper.login(this, "Login");
	}
	
	@Override
	public void gotoHome() {
	}
	
	/**
	 * 此处拼接参数，调用SDK的pay()接口传入payInfo，实现SFOnlinePayResultListener的回调方法
	 */
	@Override
	public void gotoPay(PayInfo payInfo) {
		// Amount is a decimal string in yuan sent as whole fen: "6.00" becomes 600. A null amount
		// throws NullPointerException, a non-numeric one NumberFormatException.
		SFOnlineHelper.pay(this, (int)Math.round(Double.parseDouble(payInfo.getAmount())*100), payInfo.getGoodsName(), 1, payInfo.getPayParam(), "", new SFOnlinePayResultListener() {
			
			@Override
			public void onSuccess(String message) {
			}
			
			@Override
			public void onOderNo(String orderId) {
				
			}

			@Override
			public void onFailed(String message) {
				// Only failures are logged; the success and order-number callbacks do nothing
				// here.
				DBLog.e("订单号:"+message);
			}
		});
		
	}

	/**
	 * 处理游戏发来的事件，上报角色信息
	 */
	
	@Override
	public void doActionFromGame(String typeName, String data) {
		// The superclass handles the event first; only the three role events below are then
		// reported, and selectServer and any other name do nothing more here.
		super.doActionFromGame(typeName, data);
		if ("selectServer".equals(typeName))//选择服务器
		{
		}else if ("createPlayerNotify".equals(typeName))//创建新的游戏角色
		{
			onCreateRole();
		}else if ("ucSdkSubmitExtendData".equals(typeName))//登录游戏时通知服务器
		{
			onEnterServer();
		}else if ("updateLevel".equals(typeName))//升级时
		{
			onLevelUp();
		}
		
	}
    
	/**
	 * Maps the snake_case keys of the GetGameInfo JSON to the camelCase keys the setData calls
	 * take, copying every value as a string; roleLevelMTime is the current time in whole seconds,
	 * e.g. 12345 ms becomes 12. If a key is missing or the Lua string is not JSON, copying stops
	 * at that point and the fields already put are returned, down to an empty "{}".
	 */
	private String getRoleInfo(){
		String dataStr = Cocos2dxLuaJavaBridge.CallLuaGlobalFunctionWithStringReturnString("GetGameInfo", "");
		JSONObject data = new JSONObject();
		try {
			JSONObject jdata = new JSONObject(dataStr);
			data.put("roleId", jdata.getString("role_id"));
			data.put("roleName", jdata.getString("role_name"));
			data.put("roleLevel", jdata.getString("lv"));
			data.put("zoneId", jdata.getString("server_id"));
			data.put("zoneName", jdata.getString("server_name"));
			data.put("balance", jdata.getString("yuanbao"));
			data.put("vip", jdata.getString("vip_lv"));
			data.put("partyName", jdata.getString("party_name"));
			data.put("roleCTime", jdata.getString("create_role_time"));
			data.put("roleLevelMTime", System.currentTimeMillis()/1000);
		} catch (JSONException e) {
			e.printStackTrace();
		}  
		return data.toString();
	}
	
	/**
	 * 创建角色
	 */
    private void onCreateRole() {
    	String data = getRoleInfo();
        SFOnlineHelper.setData(this, "createrole", data);
        DBLog.e("YijieGameSDK:onCreateRole" + data);
    }
    
    /**
     * 进入游戏(登录游戏时通知服务器)
     */
    private void onEnterServer()
    {
		// The role is passed to the SDK through setRoleRole data first, and only then is the
		// enterServer report sent.
		setRoleData();
		String data = getRoleInfo();
		SFOnlineHelper.setData(this, "enterServer", data);
		DBLog.e("YijieGameSDK:enterServer" + data);
    }
  
    /**
     * 升级
     */
    private void onLevelUp() {
    	String data = getRoleInfo();
        SFOnlineHelper.setData(this, "levelup", data);
        DBLog.e("YijieGameSDK:levelup" + data);
    }
	
	/**
	 * Passes role id, name and level plus server id and name from GetGameInfo; any exception, such
	 * as a missing key, is ignored, so onEnterServer still sends its report.
	 */
	private void setRoleData()
	{
		try {
			String dataStr = Cocos2dxLuaJavaBridge.CallLuaGlobalFunctionWithStringReturnString("GetGameInfo", "");
			JSONObject data = new JSONObject(dataStr);
			SFOnlineHelper.setRoleData(getContext(), data.getString("role_id"), data.getString("role_name"), 
					data.getString("lv"), data.getString("server_id"), data.getString("server_name"));
			DBLog.e("登录:"+getContext());
			DBLog.e("YijieGameSDK:提交游戏扩展数据功能调用成功");			
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each lifecycle hook below calls the superclass first and then the matching
		// SFOnlineHelper method with this activity.
		SFOnlineHelper.onCreate(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SFOnlineHelper.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SFOnlineHelper.onDestroy(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SFOnlineHelper.onPause(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		SFOnlineHelper.onRestart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		SFOnlineHelper.onStop(this);
	}

	/**
	 * An overload that onKeyDown calls for Back; it keeps the key event so the event can be
	 * replayed to the GL view when the channel has no exit dialog.
	 */
	public void onBackPressed(final KeyEvent event) {
		SFOnlineHelper.exit(ZTActivity.this, new SFOnlineExitListener() {
			
			@Override
			public void onSDKExit(boolean hasExit) {
				// Only when the exit is confirmed are the activity finished and the process
				// terminated; otherwise the game keeps running.
				if(hasExit){
					ZTActivity.this.finish();
					Cocos2dxHelper.terminateProcess();
				}
			}
			
			@Override
			public void onNoExiterProvide() {
				// 渠道没有退出框时交给游戏处理返回键
				AppManager.getAppManager().getPlatformInfo().setNeedBackKey(false);
				// Replays the original Back event to the Cocos2d-x view so the game's own Back
				// handling runs.
				Cocos2dxGLSurfaceView.getInstance().onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});
		
		return;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed (returns true) and sent to the SDK exit flow; every other key
		// gets the superclass result.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed(event);
			ret = true;
			 break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * 登录校验：用渠道用户信息拼接sid并交给登录流程
	 * @param user
	 */
	public void LoginCheck(SFOnlineUser user) {
		// user.toString() runs before any null check, so a null user throws here.
		Log.e("ganga", "LoginCheck user:"+user.toString());
		// The user stored in the helper, not the argument, is checked and used; onLoginSuccess
		// stores it just before calling this method.
		if(helper==null||helper.getOnlineUser()==null)
		{
			Toast.makeText(this, "账号未登录", Toast.LENGTH_SHORT).show();
			return;
		}
		// In debug mode the login flag is set without building or storing any login message.
		if(helper.isDebug()){
			helper.setLogin(true);
		}else{
			SFOnlineUser su= helper.getOnlineUser();
			IUtils.getMetaDataString(this, "com.snowfish.channelid");
			JSONObject loginInfo = new JSONObject();
			String userID = null;
			String app = null;
			String sdk = null;
			String sess = null;
			String userName = null;
			PlatformInfo platform = AppManager.getAppManager().getPlatformInfo();
			try {
				// Each id and the token are URL-encoded as UTF-8 before going into the JSON, e.g.
				// a space becomes "+", and the encoded channel id also becomes the platform
				// sub-channel. A null field on the SDK user makes encode throw
				// NullPointerException, which is not caught here.
				userID = URLEncoder.encode(su.getChannelUserId(), "utf-8");
				app = URLEncoder.encode(su.getProductCode(), "utf-8");
				sdk = URLEncoder.encode(su.getChannelId(), "utf-8");
				AppManager.getAppManager().getPlatformInfo().setSubChannel(sdk);
				sess = URLEncoder.encode(su.getToken(), "utf-8");
				userName = user.getUserName();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				System.out.println("————userID:"+userID+",app:"+app+",sdk:"+sdk+",userName:"+userName);
				
				//格式化sid
				loginInfo.put("app", app);
				loginInfo.put("sdk", sdk);
				loginInfo.put("uin", userID);
				loginInfo.put("sess", sess);
				// The session token is sent under both sess and token, and the user id under both
				// uin and account.
				loginInfo.put("token", sess);
				loginInfo.put("account", userID);
				loginInfo.put("game_mark", platform.getGameMark());// 游戏标示
				loginInfo.put("flag", platform.getGameFlag());// 游戏区服标示
				loginInfo.put("os", "android");
				loginInfo.put("os_ver", DBJNIInterface.getOSVersion());
				loginInfo.put("mobile", DBJNIInterface.getPhoneModelJNI());
				loginInfo.put("net", DBJNIInterface.getNetTypeJNI());
				loginInfo.put("imei", DBJNIInterface.getTelephonyIMEI());
				loginInfo.put("mac", DBJNIInterface.getPhoneMAC());
				loginInfo.put("imsi", DBJNIInterface.getPhoneIMSI());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//把sid交给登录流程
			createSid(loginInfo);
			// The login is marked done only after createSid has stored the message in AppManager.
			helper.setLogin(true); 
		}
	}

	@Override
	public void createSid(JSONObject loginInfo) {
		try {
			// Adds one more field: the key comes from the setting info, and the value is the
			// platform login URL, which ZTUpdateActivity sets to "yijie".
			loginInfo.put(AppManager.getAppManager().getSettingInfo().getLoginActionField(), AppManager.getAppManager().getPlatformInfo().getLogin_url());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DBLog.e(" i am the createSid!");
		// The serialized JSON is handed to AppManager as the login message; nothing here sends it
		// anywhere.
		AppManager.getAppManager().setLoginMsg(loginInfo.toString());
	}

	@Override
	public void onLoginFailed(String reason, Object param) {
		Toast.makeText(ZTActivity.this, "账户登陆失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLoginSuccess(SFOnlineUser user, Object param) {
		if(helper!=null)
		{
			// If a login had already completed, Lua is sent back to the login scene before the new
			// user is stored.
			if(helper.isLogin())
				Cocos2dxLuaJavaBridge.CallLuaGlobalFunctionWithStringReturnString("GoEnterLoginScene","");
			helper.setOnlineUser(user);
		}
		// LoginCheck runs even when helper is null, and in that case it only shows the
		// not-logged-in toast.
		LoginCheck(user);
	}

	@Override
	public void onLogout(Object param) {
		if(helper!=null)
		{
			// Clears the stored user and the login flag, then restarts through native code 200 ms
			// later on the helper's handler.
			helper.setOnlineUser(null);
			helper.setLogin(false);
			helper.getHandler(this).postDelayed(new Runnable() {
				@Override
				public void run() {
					DBJNIInterface.dbRebootJNI();
				}
			},200);
		}
	}
}
