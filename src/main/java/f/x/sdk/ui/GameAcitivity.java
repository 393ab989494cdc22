/*
 * Base class for the game screen. The game side posts numbered requests to dbHandler, which runs
 * them on the main thread and passes most of them to abstract SDK hooks that the subclass
 * implements. onCreate and onResume both register the screen with AppManager, so it becomes
 * current again after another Activity has been on top.
 */
package f.x.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import f.x.AppManager;
import f.x.pojo.PayInfo;
import f.x.tools.DBLog;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

/**
 * 游戏界面的基类，处理DBJNIInterface发来的请求
 */
public abstract class GameAcitivity extends Cocos2dxActivity {

	/** what：0重启，1登录，2主页，3支付（obj为PayInfo），4安装（obj为apk路径），5初始化SDK，7退出SDK */
	public Handler dbHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Codes that are not listed, including 6, fall through and are ignored.
			switch (msg.what) {
			case 0:
				reboot();
				break;
			case 1:
				gotoLogin();
				break;
			case 2:
				gotoHome();
				break;
			case 3:
				gotoPay((PayInfo) msg.obj);
				break;
			case 4:
				installAPK((String) msg.obj);
				break;
			case 5:
				initSDK();
				break;
			case 7:
				exitSDK();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().setCurActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getAppManager().setCurActivity(this);
	}

	private void reboot() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// The relaunch Intent is started before the process is ended.
		Cocos2dxHelper.terminateProcess();
	}

	private void installAPK(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file Uri with the package-archive MIME type hands the APK to whatever the system
		// offers for installing it.
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	public abstract void initSDK();

	public abstract void exitSDK();

	public abstract void gotoLogin();

	public abstract void gotoHome();

	public abstract void gotoPay(PayInfo payInfo);

	public abstract void createSid(JSONObject loginInfo);

	/** 游戏发来的事件 */
	public void doActionFromGame(String typeName, String data) {
		DBLog.e("doActionFromGame:" + typeName + " " + data);
	}
}
