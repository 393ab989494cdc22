/*
 * Shows the update screen with the activity_main layout. Through initPlatform it stores the
 * channel's PlatformInfo in AppManager, where ZTActivity later reads the game mark, flag and login
 * URL. Both enterGame and the timer task switch to ZTActivity and finish this activity.
 */
package com.qn.dmxy.yijie;

import android.content.Intent;
import android.os.Bundle;

import f.x.AppManager;
import f.x.pojo.PlatformInfo;
import f.x.sdk.ui.UpdateActivity;
import f.x.tools.DBLog;

import java.util.Timer;
import java.util.TimerTask;

public class ZTUpdateActivity extends UpdateActivity {
    static {
        // 加载OpenAL音频库
        System.loadLibrary("openal");
    }
    
    // timer用于定时任务
    private Timer timer;
    /**
     * The task posts to the UI thread, cancels timer so it runs no further tasks, and then opens
     * ZTActivity the same way enterGame does.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            runOnUiThread(new Runnable() { // UI thread
                @Override
                public void run() {
                    timer.cancel();
                    // 进入游戏界面
                    Intent intent = new Intent();
                    intent.setClass(ZTUpdateActivity.this, ZTActivity.class);
                    startActivity(intent);
                    finish();

                }
            });
        }
    };

    @Override
    public void initPlatform() {
    	PlatformInfo platform = new PlatformInfo();
        platform.setGameMark("dmxy");
        platform.setGameFlag("dmxy");
        platform.setName("yijie");
        platform.setLogin_url("yijie");
        platform.setSdkType(1);//易接
        platform.setVersion(getVersionName());//获取当前游戏版本号
        platform.setAppID("537447");
        platform.setCpID("35652");
        platform.setServerID("2797");
        platform.setDebug(false);
        // False leaves Back to the game; ZTActivity sets this to false again when the channel
        // offers no exit dialog.
        platform.setNeedBackKey(false);//false 游戏自己接管返回键
        
        // This becomes the platform info that AppManager hands out, and ZTActivity's login code
        // reads its game mark, flag and login URL.
        AppManager.getAppManager().setPlatformInfo(platform);
    }

    @Override
    public void enterGame() {
        // 进入游戏界面
        Intent intent = new Intent();
        intent.setClass(this, ZTActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void initGame() {
        super.initGame();
    	DBLog.e("initGame");
    }

    /**
     * 设置初始界面，如果需要特殊的背景，在此方法中添加
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

}
