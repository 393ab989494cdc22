/*
 * Base class for the non-game screens. onCreate registers the screen with AppManager and then
 * calls the subclass's initGame. The class also supplies a non-cancelable confirm dialog, a click
 * listener that ends the game, and a horizontal progress dialog for file copies.
 */
package f.x.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import f.x.AppManager;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * 初始化与更新界面的基类：界面创建后调用initGame
 */
public abstract class BaseActivity extends Activity {
	/** 拷贝进度条 */
	public ProgressDialog copyProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is registered before initGame runs, so code started from initGame, such as
		// wake lock creation, already sees this screen as current.
		AppManager.getAppManager().setCurActivity(this);
		initGame();
	}

	/** 初始化游戏 */
	public abstract void initGame();

	/**
	 * 弹出确认框
	 */
	public void confirm(DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener,
			String title, String message, String okText, String cancelText) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(okText, okListener).setNegativeButton(cancelText, cancelListener).show();
	}

	/**
	 * 结束游戏
	 */
	public class endGameOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// This finishes the screen and then ends the whole process, which the crash report
			// tests check.
			finish();
			Cocos2dxHelper.terminateProcess();
		}
	}

	public void showCopyProgress(int total) {
		copyProgress = new ProgressDialog(this);
		copyProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		copyProgress.setCancelable(false);
		copyProgress.setMax(total);
		copyProgress.show();
	}

	/** size为本次拷贝的字节数 */
	public void updateCopyProgress(long size) {
		if (copyProgress != null) {
			// Each increment is cast to int, and the bar's maximum is the total given to
			// showCopyProgress; before that call nothing happens.
			copyProgress.incrementProgressBy((int) size);
		}
	}

	/** 可在任何线程调用 */
	public void finishCopyProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (copyProgress != null) {
					copyProgress.dismiss();
				}
			}
		});
	}
}
