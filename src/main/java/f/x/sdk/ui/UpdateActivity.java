/*
 * Second startup step: it holds a wake lock while in front, initialises the platform, chooses
 * which build of the native library to load, and then enters the game. soVersionCheck compares the
 * DB_SO_VERSION saved in Cocos2dxPrefsFile with the same key in this activity's manifest
 * meta-data. When the saved version is higher, MD5 hashes of the downloaded library and of the one
 * under the app's libs folder decide between a system load, a load by absolute path, or a copy
 * followed by a fresh check. Every successful load ends in enterGame.
 */
package f.x.sdk.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import f.x.AppManager;
import f.x.api.CopyFileListener;
import f.x.api.UpdateImpl;
import f.x.pojo.UpdateResult;
import f.x.tools.DBLog;
import f.x.tools.FileTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 更新加载与检查
 * 
 */
public abstract class UpdateActivity extends BaseActivity implements UpdateImpl {
	public UpdateResult updateResult;
	public ProgressDialog downloadBar; // 下载进度条

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().acquireDBWakeLock();
	}

	/**
	 * initPlatform runs before the library check; soVersionCheck may finish later, after an
	 * asynchronous copy.
	 */
	public void initGame() {
		// 初始化SDK和设置
		initPlatform();
		//检查so版本号
		soVersionCheck();
		
	}

	/**
	 * Falls back to "0" when the package lookup fails.
	 */
	public String getVersionName() {
		String version = "0";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public void enterGame() {
		AppManager.getAppManager().acquireWakeLock();
	}

	protected void installUpdate(String path) {
		// ACTION_VIEW with the APK MIME type on a file URI hands the package to whatever installer
		// handles that type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		startActivity(intent);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().releaseDBWakeLock();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppManager.getAppManager().releaseDBWakeLock();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getAppManager().acquireDBWakeLock();

	}

	protected void soVersionCheck() {
		SharedPreferences prefs = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
		// Missing values default to 0.0.0; equal versions are not "higher", so they lead to the
		// system load.
		String localSOVersion = prefs.getString("DB_SO_VERSION", "0.0.0");
		ActivityInfo info = null;
		try {
			info = this.getPackageManager().getActivityInfo(this.getComponentName(),
					PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		String inApkSOVersion = "0.0.0";
        if(info != null){
            if (info.metaData != null){
                inApkSOVersion = info.metaData.getString("DB_SO_VERSION", "0.0.0");
                
            }
        }
		

		if(compareVersionString(localSOVersion,inApkSOVersion)){
			//本地记录的版本较高时检测sdcard或者归档的so
			String soFileName = AppManager.getAppManager().getSettingInfo().getSoFileName();
			String pathInApk = getFilesDir().getAbsolutePath()+File.separatorChar+".."+File.separatorChar+"libs"+File.separatorChar+soFileName;
			DBLog.e("so pathInApk : "+pathInApk);
			String MD5InApk = FileTools.getFileMD5(pathInApk);
			System.out.println("MD5InApk:" + MD5InApk);
			String pathInSDCard = AppManager.getAppManager().getSettingInfo().getGameLibDir() + soFileName;
			DBLog.e("so pathInSDCard : "+pathInSDCard);
			String MD5InSDCard = FileTools.getFileMD5(pathInSDCard);
			System.out.println("MD5InSDCard:" + MD5InSDCard);
			// An empty hash is taken to mean there is no downloaded library. Matching hashes mean
			// the file under libs already matches and is loaded by its path.
			if(MD5InSDCard.equals("")){
				//没有下载的文件，从归档中共利用系统封装加载方法
				systemLoadLibrary(AppManager.getAppManager().getSettingInfo()
						.getSoLibName());
				
			}else if(MD5InSDCard.equals(MD5InApk)){
				//工具抽出来的so
				DBLoadLibrary(pathInApk);
			}else{
				//拷贝so到绝对路径，完成后重新检查并加载
				copySO2AbsolutePath(pathInSDCard, pathInApk);
			}
		}else{
			//否则从归档中利用系统封装加载方法
			systemLoadLibrary(AppManager.getAppManager().getSettingInfo()
					.getSoLibName());
		}
	}
	
	/**
	 * 比较两个string型的版本号
	 * @param thisVersion 本地记录的版本
	 * @param remoteVersion apk中的版本
	 * @return 本地版本高于apk中的版本时返回true
	 */
	private boolean compareVersionString (String thisVersion,String remoteVersion)
	{
	    DBLog.e("gameVersion"+thisVersion +"apkVersion"+remoteVersion);
		boolean updateFlag = false;

		// Compares major, minor and patch in turn and returns true only when the first part that
		// differs is larger locally. Example: 1.2.10 against 1.2.9 gives true, and 1.3.0 against
		// 1.3.0 gives false. Each string needs three dot-separated integers.
		String[] localVer = thisVersion.split("\\.");
		String[] remoteVer = remoteVersion.split("\\.");
		
		if (Integer.parseInt(localVer[0]) > Integer.parseInt(remoteVer[0])) {
				updateFlag = true;
		} else if (Integer.parseInt(localVer[0]) == Integer.parseInt(remoteVer[0])) {
			
			if (Integer.parseInt(localVer[1]) > Integer.parseInt(remoteVer[1])) {
				updateFlag = true;
				
			}else if (Integer.parseInt(localVer[1]) == Integer.parseInt(remoteVer[1])) {
				
				if (Integer.parseInt(localVer[2]) > Integer.parseInt(remoteVer[2])) {
					updateFlag = true;
				} 
			}
			
		}
		
		return updateFlag;
	 
	}
	
	
	/**
	 * Copies the downloaded library over the libs file on a background thread, posting the dialog
	 * and its updates to the UI thread. On finish, the dialog is dismissed and soVersionCheck runs
	 * again, but only if copyProgress is set. On error, a dialog offers a retry that also re-runs
	 * soVersionCheck.
	 */
	private void copySO2AbsolutePath(final String soSourcePath,final String soDistPath){
		new Thread() {
			public void run() {
				FileInputStream input = null;
				try {
					input = new FileInputStream(soSourcePath);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				
				FileTools.copyFile(input, soDistPath, new CopyFileListener<String>() {

					@Override
					public void onCreate(final int size, String id) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showCopyProgress(size);
							}
						});
					}

					@Override
					public void update(final long size, String id) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateCopyProgress(size);
							}
						});

					}

					@Override
					public void onFinish(String id) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (copyProgress != null) {
									copyProgress.dismiss();
									soVersionCheck();
								}
							}
						});

					}

					@Override
					public void onError(String id) {
						runOnUiThread(new Runnable() {
							public void run() {
								confirm(new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										soVersionCheck();
									}

								}, new endGameOnClickListener(), "错误提示",
										"真不好意思，不小心安装失败了。（请点击重试完成再次安装，如果您有任何疑问请联系我们）",
										"重试", "退出");

							}
						});
					}
				});
			}
		}.start();
	}
		

	private void systemLoadLibrary(final String libName) {
		// The library is loaded by name from the app's native library path, then the game is
		// entered.
		System.loadLibrary(libName);
		enterGame();
	}
	
	private void DBLoadLibrary(final String libAbsolutePath) {
		// System.load needs an absolute path, which pathInApk supplies.
		System.load(libAbsolutePath);
		enterGame();
	}

}
