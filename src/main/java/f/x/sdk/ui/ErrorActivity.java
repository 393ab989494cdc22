/*
 * Shows the crash report screen. initGame first puts up a dialog whose only action ends the game.
 * A background thread then zips every file under the log folder and posts the archive, together
 * with the report text, as a multipart form. The folder, zip name, upload URL and report text all
 * come from the starting Intent's extras. Any failure is only logged, so the dialog works whether
 * or not the upload succeeds.
 */
package f.x.sdk.ui;

import android.content.Intent;

import f.x.R;
import f.x.tools.DBLog;
import f.x.tools.FileTools;
import f.x.tools.ZipUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 崩溃报告界面：压缩日志目录并上传，提供退出游戏
 */
public class ErrorActivity extends BaseActivity {
	private static final String BOUNDARY = "----DBLogUploadBoundary";

	@Override
	public void initGame() {
		final Intent in = getIntent();
		confirm(new endGameOnClickListener(), null, getString(R.string.error_msg_tittle), null,
				getString(R.string.endgame_btn_str), null);
		new Thread() {
			public void run() {
				String docDir = in.getStringExtra("GAME_DOC_NAME");
				// GAME_DOC_NAME must end with a separator, as SettingInfo.getGameDir does, because
				// the other names are concatenated onto it.
				File zipFile = new File(docDir + in.getStringExtra("LOG_ZIP_NAME"));
				try {
					ArrayList<File> files = FileTools.refreshFileList(docDir + in.getStringExtra("LOG_DIR_NAME"));
					// A missing log folder yields null, which becomes an empty list, so an empty
					// archive is still uploaded.
					ZipUtils.zipFiles(files == null ? new ArrayList<File>() : files, zipFile);
					upload(in.getStringExtra("UPLOAD_LOG_FILE_URL"), in.getStringExtra("REPORT_CONTENT"), zipFile);
				} catch (Exception e) {
					DBLog.e("upload log failed: " + e);
				}
			}
		}.start();
	}

	/** 以multipart/form-data POST上报内容（content）与日志压缩包（file） */
	private void upload(String url, String content, File zipFile) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"content\"\r\n\r\n" + content
				+ "\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
				+ zipFile.getName() + "\"\r\nContent-Type: application/zip\r\n\r\n").getBytes("UTF-8"));
		FileTools.copyStream(new FileInputStream(zipFile), out);
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		// Reading the response code waits for the server's reply, and the 10-second connect and
		// read timeouts limit that wait.
		DBLog.e("upload log: " + conn.getResponseCode());
		conn.disconnect();
	}
}
