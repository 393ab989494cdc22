/*
 * Fills the shared setting info before initialization runs: game directory, resource directory,
 * native library names, log file and log upload address. It also turns multi-touch off and log
 * output on. When the base InitActivity calls enterUpdateActivity, this activity opens
 * ZTUpdateActivity and then closes itself.
 */
package com.qn.dmxy.yijie;

import android.content.Intent;
import android.os.Bundle;

import f.x.AppManager;
import f.x.sdk.ui.InitActivity;

public class ZTInitActivity extends InitActivity {

    @Override
    public void initSetting(boolean reload) {
    	AppManager.getAppManager().getSettingInfo().setGameDocName("com.qn.dmxy.yijie");// 游戏目录
        AppManager.getAppManager().getSettingInfo().setGameResDirName("Resource");// 资源目录
        AppManager.getAppManager().getSettingInfo().setSoFileName("libf.so");// so包的文件名
        AppManager.getAppManager().getSettingInfo().setSoLibName("f");// cpp层对应的调用so的名字
        AppManager.getAppManager().getSettingInfo().setLogFileName("f.log");// 日志文件名
        AppManager.getAppManager().getSettingInfo().setUpLoadFileUrl("http://203.0.113.10/log/LogUpload");// 上传地址
        //动态设置是否开启多点触摸
        AppManager.getAppManager().setMultiTouch(false);
        //动态设置输出日志模式
        AppManager.getAppManager().setPrintLog(true);
    }
    
    @Override
    public void enterUpdateActivity() {
        // The superclass runs first; this activity then finishes, so Back does not return to it.
        super.enterUpdateActivity();
        // 进入游戏自己的更新界面
        Intent intent = new Intent();
        intent.setClass(this, ZTUpdateActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
