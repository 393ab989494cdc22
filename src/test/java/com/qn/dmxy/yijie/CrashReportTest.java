/*
 * Robolectric tests of the crash report path. crash() places two empty log files in the game's log
 * folder, fires the native crash hook from the game screen and opens the ErrorActivity that the
 * hook starts. One test runs a local HTTP server and checks that the multipart body carries the
 * report and a zip of both logs. The other points the upload at a port with no server and checks
 * that the dialog still ends the game.
 */
package com.qn.dmxy.yijie;

import static com.qn.dmxy.yijie.LaunchTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import f.x.AppManager;
import f.x.ndk.api.DBJNIInterface;
import f.x.pojo.SettingInfo;
import f.x.sdk.ui.ErrorActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	/** The crash report screen that doNativeCrash4JNI starts from the game screen. */
	private static Activity crash(String url) throws Exception {
		Activity game = LaunchTest.game();
		SettingInfo settings = AppManager.getAppManager().getSettingInfo();
		settings.setUpLoadFileUrl(url);
		File log = new File(settings.getGameDir() + settings.getLogDirName());
		log.mkdirs();
		new FileOutputStream(new File(log, "f.log")).close();
		new FileOutputStream(new File(log, "game.dmp")).close();
		// The hook must start ErrorActivity with the game directory and the log file name as
		// extras, which the asserts below check.
		DBJNIInterface.doNativeCrash4JNI();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(ErrorActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(settings.getGameDir(), intent.getStringExtra("GAME_DOC_NAME"));
		assertEquals("f.log", intent.getStringExtra("LOG_FILE_NAME"));
		return LaunchTest.show(ErrorActivity.class.getName(), intent);
	}

	@Test
	public void theZippedLogsAndTheReportReachTheServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress when the URL
		// is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		byte[][] body = new byte[1][];
		server.createContext("/log", exchange -> {
			body[0] = exchange.getRequestBody().readAllBytes();
			// A length of -1 sends a response with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			crash("http://127.0.0.1:" + server.getAddress().getPort() + "/log");
			waitFor(() -> body[0] != null);
		} finally {
			server.stop(0);
		}
		// ISO-8859-1 maps each byte to exactly one char, so the indexOf of the zip local header
		// signature is also its byte offset in the body.
		String text = new String(body[0], "ISO-8859-1");
		assertTrue(text.contains("doNativeCrash4JNI"));
		List<String> names = new ArrayList<String>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body[0], text.indexOf("PK\3\4"), body[0].length))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				names.add(e.getName());
			}
		}
		// Entry order follows listFiles, which has no fixed order, so the names are sorted before
		// comparing.
		names.sort(null);
		assertEquals(List.of("f.log", "game.dmp"), names);
	}

	@Test
	public void withNoServerTheScreenStillEndsTheGame() throws Exception {
		Activity error = crash("http://127.0.0.1:9/log");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("很抱歉，游戏已停止运行", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main-thread work queued by the click makes sure finish and the process kill
		// have happened before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(error.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
