/*
 * Startup screen that checks whether the bundled resources are newer than the copy in the game
 * resource directory and, if so, unpacks every asset named in a JSON file list into that
 * directory. initGame runs the subclass's initSetting, then initRes, which goes either to
 * readyForCopy or straight to enterUpdateActivity. The copy walks assetsFilesList through the
 * shared fileIndex, one entry at a time, and each step starts a new thread from the previous
 * step's completion callback. copySize and resSizeInAssets feed the percentage label.
 * enterUpdateActivity zips the crash logs when a crash flag and a .dmp file are both present, then
 * takes a wake lock.
 */
package f.x.sdk.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import f.x.AppManager;
import f.x.R;
import f.x.api.CopyFileListener;
import f.x.tools.DBLog;
import f.x.tools.FileTools;
import f.x.tools.JsonTools;
import f.x.tools.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class InitActivity extends BaseActivity {

	/**
	 * Relative asset paths from the file list, in copy order; fileIndex marks the entry in
	 * progress and is only ever incremented, so the list is walked once from front to back.
	 */
	private ArrayList<String> assetsFilesList = new ArrayList<String>();
	private int fileIndex = 0;
	
	/**需要拷贝的文件大小*/
	long resSizeInAssets =0;
	/**已经拷贝文件的大小*/
	long copySize=0;
	
	/**
	 * Failed file copies over the whole run, never reset; once the count passes 15 the app is
	 * relaunched instead of retrying.
	 */
	int errorCount=0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_init);
		// Turns the loading view once around its centre per second. The end listener restarts the
		// same animation, so the spinner keeps turning for as long as the screen shows.
		Animation operatingAnim = new RotateAnimation(0f, 360f,  
				Animation.RELATIVE_TO_SELF, 0.5f,  
				Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		operatingAnim.setRepeatCount(1);
		operatingAnim.setFillAfter(true);
		operatingAnim.setDuration(1000);
		operatingAnim.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation arg0)
			{
			}
			public void onAnimationRepeat(Animation arg0)
			{
			}
			public void onAnimationEnd(Animation arg0)
			{
				findViewById(R.id.loading).startAnimation(arg0);
			}
		});
		findViewById(R.id.loading).startAnimation(operatingAnim);
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The lock is released on pause and destroy and taken again on resume, so it is held only
		// while the screen is in front.
		AppManager.getAppManager().releaseDBWakeLock();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		
		// Menu and Back are consumed, so the user cannot leave during the check or the copy.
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

	@Override
	public void initGame() {
		initSetting(false);

		initRes();
	}

	/** 由开发者第一时间初始化本地SDK和游戏 */
	public abstract void initSetting(boolean isResInSDcard);

	/**
	 * Handles one list entry, then moves on to the next, each call on its own thread, so entries
	 * are processed strictly in order. If the next entry starts with this one, this entry is taken
	 * as a directory with children and is only created. If it exists as an asset file, it is
	 * streamed out. Otherwise it is taken as an empty directory. Example: for [img, img/a.png],
	 * img is created as a folder and img/a.png is copied next.
	 */
	private void copyRes2SD(final String fileName) {
		new Thread() {
			public void run() {
				AssetManager am = getAssets();
				final String destName = AppManager.getAppManager().getSettingInfo()
						.getGameResDir() + fileName;

				if (fileIndex + 1 < assetsFilesList.size()
						&& assetsFilesList.get(fileIndex + 1).startsWith(
								assetsFilesList.get(fileIndex))) {
					// 文件内有文件，作一次小处理
					File dest = new File(destName);
					if (!dest.exists())
						dest.mkdir();
					// Apart from this branch, fileIndex advances only in onFinish and in the
					// empty-directory branch; running past the end triggers finishCopyCallBack.
					fileIndex++;
					if (fileIndex < assetsFilesList.size()) {
						DBLog.v("" + fileIndex);
						copyRes2SD(assetsFilesList.get(fileIndex));
					} else {
						finishCopyCallBack();
					}
				} else if (FileTools.existsFileInAssest(am, fileName)) {
					// 如果是文件的情况
					try {
						FileTools.copyFile(am.open(fileName), destName,
								new CopyFileListener<String>() {

									@Override
									public void onCreate(int size, String id) {

									}

									@Override
									public void update(long size, String id) {
										// Running byte total across all files, read on the UI
										// thread as the numerator of the percentage.
										copySize += size;
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												TextView tx = findViewById(R.id.percentage);
												if(tx!=null){
													DBLog.e("resSizeInAssets:" + resSizeInAssets);
													DBLog.e("copyedSize" + copySize);
													// Example: 45 MB copied of a 50 MB total shows 90%.
													// Any value above 99 shows as 100, and a zero total
													// gives infinity, which also shows as 100%.
													double percent = copySize * 100.0 / resSizeInAssets;
													DBLog.e(""+percent);
													if (percent > 99) {
														percent = 100.0;
													}
													tx.setText((int)percent+"%");
												}
											}
										});
									}

									@Override
									public void onFinish(String id) {
										DBLog.e(""+id);
										DBLog.e(""+fileIndex);
										// The index advances only after the file has finished
										// copying, which keeps the copies sequential.
										fileIndex++;
										if (fileIndex < assetsFilesList.size()) {
											copyRes2SD(assetsFilesList
													.get(fileIndex));
										} else {
											finishCopyCallBack();
										}
									}

									@Override
									public void onError(String id) {
										errorCount++;
										runOnUiThread(new Runnable() {
											public void run() {
												// More than 15 failures restarts the launch intent
												// with FLAG_ACTIVITY_CLEAR_TOP and ends the process;
												// fewer shows the attempt count.
												if (errorCount > 15) {
													Toast.makeText(
															getApplicationContext(),
															"初始化失败请重启游戏！",
															Toast.LENGTH_SHORT)
															.show();
													Intent intent = getBaseContext()
															.getPackageManager()
															.getLaunchIntentForPackage(
																	getBaseContext()
																			.getPackageName());
													intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent);

													Cocos2dxHelper
															.terminateProcess();
												} else {
													Toast.makeText(
															getApplicationContext(),
															"初始化失败（+"
																	+ errorCount
																	+ "次），正在重新尝试。请稍后...",
															Toast.LENGTH_SHORT)
															.show();
												}

											}
										});
										// fileIndex was not advanced, so the same entry is
										// retried; the 16th failure ends the chain.
										if (errorCount <= 15) {
											copyRes2SD(assetsFilesList
													.get(fileIndex));
										}

									}
								});
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					//判断为一个空的文件夹
					DBLog.e(" a empty dir");
					File dest = new File(destName);
					if (!dest.exists())
						dest.mkdir();
					fileIndex++;
					if (fileIndex < assetsFilesList.size()) {
						DBLog.e(""+fileIndex);
						copyRes2SD(assetsFilesList.get(fileIndex));
					} else {
						finishCopyCallBack();
					}
				}

			};
		}.start();
	}

	/**
	 * Runs on a copy thread, so the label update is posted to the UI thread before the hand-off.
	 */
	private void finishCopyCallBack() {
		finishCopyProgress();
		
		 runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView tx = findViewById(R.id.percentage);
				if(tx!=null){
					tx.setText("100%");
				}
			}
		});
		 
		enterUpdateActivity();
	}

	/**
	 * On a background thread, reads the list asset named in the settings and adds each string from
	 * the configured array member. A parse or read exception is printed, and the list keeps
	 * whatever was read; the first copy then starts on the UI thread.
	 */
	private void getAssetsFilesListMain() {
		new Thread() {
			public void run() {

				JSONObject jsonObj;
				try {
					jsonObj = JsonTools.inputStream2Json(getAssets().open(
							AppManager.getAppManager().getSettingInfo()
									.getFileListName()));
					if (jsonObj != null) {

						try {
							JSONArray array = jsonObj
									.getJSONArray(AppManager.getAppManager()
											.getSettingInfo()
											.getFileListNameMember());
							for (int i = 0, n = array.length(); i < n; i++) {
								DBLog.v(Integer.toString(i));
								assetsFilesList.add(array.getString(i));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						copyRes2SD(assetsFilesList.get(fileIndex));
					}
				});
			}
		}.start();
	}


	/**
	 * Takes the byte total from the size field of v2.json, falling back to v.json when v2.json is
	 * absent. The result is stored for the progress label; a missing file, an empty field or a
	 * read error gives 0.
	 */
	private long getResSizeInAssets() {
		long size=0;
		String v = null;
		if(FileTools.existsFileInAssest(getAssets(), "v2.json")){
			v = "v2.json";
		}else{
			v = "v.json";
		}
		if(FileTools.existsFileInAssest(getAssets(), v)){
			try {
				JSONObject obj = JsonTools.inputStream2Json(getAssets().open(v));
				if(obj!=null){
					String versionStr = obj.getString("size");
					if(versionStr!=null && !"".equals(versionStr)){
						size = Long.parseLong(versionStr);
					}
				}			
			} catch (IOException e) {
				e.printStackTrace();
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		resSizeInAssets = size;
		return size;
	}
	
	/**
	 * 获取res的版本号
	 */
	@Deprecated
	private int getResVersionInAssets(){
		int version = 0;
		String v = null;
		if(FileTools.existsFileInAssest(getAssets(), "v2.json")){
			v = "v2.json";
		}else if(FileTools.existsFileInAssest(getAssets(), "v.json")){
			v = "v.json";
		}
		if(v!=null){
			try {
				JSONObject obj = JsonTools.inputStream2Json(getAssets().open(v));
				if(obj!=null){
					String versionStr = obj.getString("version");
					if(versionStr!=null && !"".equals(versionStr)){
						version = Integer.parseInt(versionStr);
					}
				}			
			} catch (IOException e) {
				e.printStackTrace();
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return version;
	}
	
	/**
	 * 获取res的版本号
	 */
	private int getResVersionInAssets(Boolean small){
		// small selects v.json, otherwise v2.json; the result is 0 when the file is absent, the
		// field is empty or reading fails.
		int version = 0;
		String v = null;
		if(small){
			v = "v.json";
		}else{
			v = "v2.json";
		}
		if(FileTools.existsFileInAssest(getAssets(), v)){
			try {
				JSONObject obj = JsonTools.inputStream2Json(getAssets().open(v));
				if(obj!=null){
					String versionStr = obj.getString("version");
					if(versionStr!=null && !"".equals(versionStr)){
						version = Integer.parseInt(versionStr);
					}
				}			
			} catch (IOException e) {
				e.printStackTrace();
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return version;
	}
	
	/**
	 * Same lookup against the resource directory, with large selecting v2.json. An absent file
	 * gives 0, so on a first run any positive asset version compares higher.
	 */
	private int getResVersionInSDCard(boolean large){
		String fileName = "v.json";
		int version = 0;
		if(large){
			fileName = "v2.json";
		}
		String file = AppManager.getAppManager().getSettingInfo()
				.getGameResDir() + fileName;
		File versionFile = new File(file);
		if(versionFile.exists()){
			try {
				JSONObject obj = JsonTools.inputStream2Json(new FileInputStream(versionFile));
				if(obj!=null){
					String versionStr = obj.getString("version");
					if(versionStr!=null && !"".equals(versionStr)){
						version = Integer.parseInt(versionStr);
					}
				}			
			} catch (IOException e) {
				e.printStackTrace();
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return version;
	}

	private void initRes() {
		int resVersionInAssetsSmall = getResVersionInAssets(true);
		int resVersionInAssetsLarge = getResVersionInAssets(false);
		int resVersionInSDCardSmall = getResVersionInSDCard(false);
		int resVersionInSDCardLarge = getResVersionInSDCard(true);
		DBLog.e("getResVersionInAssets"+resVersionInAssetsSmall+"+"+resVersionInAssetsLarge+"getResVersionInSDCard()"+resVersionInSDCardSmall+"+"+resVersionInSDCardLarge);
		// Copying starts if either bundled version exceeds its stored counterpart. Example: assets
		// 3 and 0 against stored 2 and 0 copies; 3 and 0 against 3 and 0 goes straight on.
		if(resVersionInAssetsSmall>resVersionInSDCardSmall||resVersionInAssetsLarge>resVersionInSDCardLarge){
			readyForCopy();
		}else{
			enterUpdateActivity();
		}
	}
	
	private Boolean isSmall(){
		if(FileTools.existsFileInAssest(getAssets(), "v2.json")){
			return false;
		}
		return true;
	}

	private void readyForCopy() {

		// Continues only if v.json or v2.json is bundled; otherwise the method does nothing.
		if (FileTools.existsFileInAssest(getAssets(), "v.json") || !isSmall()) {
			long resSize = getResSizeInAssets();
			// Bytes are truncated to whole megabytes, so 50,000,000 becomes 47; if storage is
			// short, the difference goes to the dialog.
			int resInAssetsSize = (int)(resSize/1024/1024);
			if (resInAssetsSize > FileTools.getAvailaleSize()) {
				showDiskpaceNoEnough(resInAssetsSize
						- FileTools.getAvailaleSize());
			} else {
				String resDir = AppManager.getAppManager().getSettingInfo()
						.getGameResDir();

				// The .nomedia marker goes inside the resource directory, which is created first.
				// A failure to create the marker is only logged.
				File nomediaFile = new File(AppManager.getAppManager().getSettingInfo().getGameResDir()+".nomedia");
				File resDirFold = new File(resDir);
				if (!resDirFold.exists()) {
					resDirFold.mkdirs();
				}
				if(!nomediaFile.exists()){
					try {
						nomediaFile.createNewFile();
					} catch (IOException e) {
						DBLog.e("创建nomediaFile失败");
					}
				}
				getAssetsFilesListMain();
			}
		}

	}

	/**
	 * 提升用户存储空间不足
	 * 
	 * @param sizeForMore
	 *            还需要提供给游戏的多少M内存
	 */
	private void showDiskpaceNoEnough(double sizeForMore) {
			// Retry runs the whole initRes version check again, not just the space check.
			String content = "存储设备空间不足（SD卡内存不足，请在SD卡中为游戏预留足够的资源空间。）本次安装大约还需要%1$s M磁盘空间！";
			String contentMsgOk = String.format(content, 1.0 * sizeForMore);
			String title = "提示";
			String PositiveButtonText = "重试";
			String NegativeButtonText = "退出";

			this.confirm(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					initRes();

				}
			}, new endGameOnClickListener(), title, contentMsgOk,
					PositiveButtonText, NegativeButtonText);
	}
	
	
	
	/**
	 * 检查是否崩溃判断是否有DMP
	 */
	public boolean checkHasDmp(String path){
		// Reports whether any entry listed under path ends in .dmp, logging each match; a null
		// listing gives false.
		boolean ishasDmp = false;
		ArrayList<File> files = FileTools.refreshFileList(path);
		if(files!=null){
			for (int i = 0 ; i<files.size();i++){
				File file = files.get(i);
				String filename = file.getName();
				if(filename.endsWith(".dmp")){
					ishasDmp = true;
					DBLog.e(filename);
				}
			}
		}
		return ishasDmp;
	}
	/**
	 * 检查是否崩溃并压缩
	 */
	public boolean checkIsCrashed() {
	  // When the crash preference is "1" and a .dmp file exists, every file in the log directory
	  // is zipped to the configured zip path and the directory is deleted. Exceptions are printed
	  // and ignored, and the result is always false.
	  SharedPreferences prefs = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
      String crashFlag = prefs.getString("crash", "");
      String foldname = AppManager.getAppManager()
      			.getSettingInfo().getLogDirName();
      String filePath = AppManager.getAppManager().getSettingInfo()
      			.getGameDir()+foldname+File.separatorChar;

      if (crashFlag != null&&"1".equals(crashFlag)&&checkHasDmp(filePath)){
    	  try {
	    	  ArrayList<File> files = FileTools.refreshFileList(filePath);
	    	  String logfileName = AppManager.getAppManager().getSettingInfo().getLogFileName();
	    	  String zipFileName = AppManager.getAppManager().getSettingInfo().getLogZipName();
	    	  String zipPath = AppManager.getAppManager().getSettingInfo().getGameDir()+zipFileName;
	    	  ZipUtils.zipFiles(files, new File(zipPath));
	    	  DBLog.e( "zipFile"+	zipPath);
	    	  File logfile = new File(filePath);
	    	  if(logfile.exists())
	    		  FileTools.delete(logfile);
	      	}catch(Exception e)
	      	{
	      		e.printStackTrace();
	      	}
      }
      return false;
	}
	
	public void enterUpdateActivity(){
		// Crash logs are packed first, then the wake lock is taken.
		checkIsCrashed();
		AppManager.getAppManager().acquireWakeLock();
	}

}
