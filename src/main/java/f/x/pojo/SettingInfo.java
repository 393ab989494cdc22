/*
 * Holds the names of the game's folders and files plus the log upload URL as plain strings. The
 * get*Dir methods join these names onto the external storage root to build absolute paths. Every
 * directory path ends with a separator, so callers can append a file or folder name directly, as
 * the crash report flow does with the log folder and the zip name.
 */
package f.x.pojo;

import android.os.Build;

import f.x.tools.FileTools;

import java.io.File;

/**
 * 游戏设置：目录、文件名与上传地址
 */
public class SettingInfo {
	private String gameDocName = "";
	private String gameResDirName = "";
	private String soFileName = "";
	private String soLibName = "";
	private String logFileName = "";
	private String upLoadFileUrl = "";
	/**
	 * These defaults have no setters: the log folder name, its zip name and the file list names.
	 */
	private String logDirName = "log";
	private String logZipName = "log.zip";
	private String fileListName = "filelist.json";
	private String fileListNameMember = "files";
	private String loginActionField = "action";

	public void setGameDocName(String gameDocName) {
		this.gameDocName = gameDocName;
	}

	public void setGameResDirName(String gameResDirName) {
		this.gameResDirName = gameResDirName;
	}

	public String getSoFileName() {
		return soFileName;
	}

	public void setSoFileName(String soFileName) {
		this.soFileName = soFileName;
	}

	public String getSoLibName() {
		return soLibName;
	}

	public void setSoLibName(String soLibName) {
		this.soLibName = soLibName;
	}

	public String getLogFileName() {
		return logFileName;
	}

	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}

	public String getUpLoadFileUrl() {
		return upLoadFileUrl;
	}

	public void setUpLoadFileUrl(String upLoadFileUrl) {
		this.upLoadFileUrl = upLoadFileUrl;
	}

	public String getLogDirName() {
		return logDirName;
	}

	public String getLogZipName() {
		return logZipName;
	}

	public String getFileListName() {
		return fileListName;
	}

	public String getFileListNameMember() {
		return fileListNameMember;
	}

	public String getLoginActionField() {
		return loginActionField;
	}

	/** SD卡上的游戏目录 */
	public String getGameDir() {
		// getExternalStorageDirectory already ends with a separator, so, for example, a root of
		// /mnt/sdcard/ and a gameDocName of game give /mnt/sdcard/game/.
		return FileTools.getExternalStorageDirectory() + gameDocName + File.separator;
	}

	/** 游戏资源目录 */
	public String getGameResDir() {
		// Continuing that example, a gameResDirName of res gives /mnt/sdcard/game/res/.
		return getGameDir() + gameResDirName + File.separator;
	}

	/** 下载的so所在目录 */
	public String getGameLibDir() {
		return getGameDir() + "lib" + File.separator;
	}

	public String getMODEL() {
		return Build.MODEL;
	}
}
