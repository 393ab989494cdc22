/*
 * Shows a white splash screen and, when the splash ends, opens ZTInitActivity and finishes itself
 * so Back cannot return to the splash.
 */
package com.qn.dmxy.yijie;

import android.content.Intent;
import android.graphics.Color;

import com.snowfish.cn.ganga.helper.SFOnlineSplashActivity;

/**
 * 启动闪屏界面，结束后进入初始化界面
 */
public class SplashActivity extends SFOnlineSplashActivity {

	/**
	 * 设置启动界面背景色
	 */
	@Override
	public int getBackgroundColor() {
		return Color.WHITE;
	}

	/**
	 * 闪屏结束后进入初始化界面
	 */
	@Override
	public void onSplashStop() {
		Intent intent = new Intent(this, ZTInitActivity.class);
		startActivity(intent);
		finish();
	}

}
