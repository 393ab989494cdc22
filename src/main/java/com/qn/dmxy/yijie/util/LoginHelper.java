/*
 * Keeps the channel SDK's logged-in user and login flag in one shared object, created lazily by
 * instance(). It also reads the debug switch from AppManager's platform info and hands out a
 * single main-thread Handler.
 */
package com.qn.dmxy.yijie.util;

import android.content.Context;
import android.os.Handler;

import com.snowfish.cn.ganga.helper.SFOnlineUser;

import f.x.AppManager;

/**
 * SDK 登录辅助类：当前渠道用户与登录状态
 */
public class LoginHelper {
	private static LoginHelper instance = null;

	private SFOnlineUser onlineUser = null;
	private boolean login = false;
	private Handler handler = null;

	public static synchronized LoginHelper instance() {
		if (instance == null) {
			instance = new LoginHelper();
		}
		return instance;
	}

	public SFOnlineUser getOnlineUser() {
		return onlineUser;
	}

	public void setOnlineUser(SFOnlineUser onlineUser) {
		this.onlineUser = onlineUser;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	/** 平台的调试开关 */
	public boolean isDebug() {
		// AppManager.setPlatformInfo must have run first, because this call dereferences platform
		// info and throws NullPointerException while it is null.
		return AppManager.getAppManager().getPlatformInfo().isDebug();
	}

	/** 主线程的Handler */
	public Handler getHandler(Context context) {
		// The Handler is built from the first caller's context, and contexts passed on later calls
		// are ignored.
		if (handler == null) {
			handler = new Handler(context.getMainLooper());
		}
		return handler;
	}
}
