/*
 * Checks how the update screen deals with the native library before starting the game screen. A
 * libf.so in the settings' lib folder on the SD card is copied, with a progress bar, to the libs
 * folder beside the app's files dir; with none there, the game screen follows without a copy; a
 * copy that cannot be written brings a retry dialog and then an exit. Before each test the
 * settings are written and version 1.0.1 is recorded under DB_SO_VERSION; target/native/libf.so,
 * from the build, is the file put on the SD card and compared against.
 */
package com.qn.dmxy.yijie;

import static com.qn.dmxy.yijie.LaunchTest.next;
import static com.qn.dmxy.yijie.LaunchTest.show;
import static com.qn.dmxy.yijie.LaunchTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;

import f.x.AppManager;
import f.x.tools.FileTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class UpdateScreenTest {
	private final File built = new File("target/native/libf.so");
	private File onSDCard;
	private File inApk;

	@Before
	public void newerLibraryRecorded() {
		LaunchTest.settings();
		RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", 0).edit()
				.putString("DB_SO_VERSION", "1.0.1").commit();
		onSDCard = new File(AppManager.getAppManager().getSettingInfo().getGameLibDir() + "libf.so");
		// The libs folder beside the app's files dir, where the copy must land.
		inApk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "../libs/libf.so");
	}

	@Test
	public void aDifferentLibraryOnTheSDCardIsCopiedThenLoaded() throws IOException {
		onSDCard.getParentFile().mkdirs();
		Files.copy(built.toPath(), onSDCard.toPath());
		ZTUpdateActivity update = show(ZTUpdateActivity.class.getName(), null);
		assertEquals(ZTActivity.class, next(update).getClass());
		// The progress bar's maximum and final progress both equal the file's length, so progress
		// counts bytes.
		assertEquals(built.length(), update.copyProgress.getMax());
		assertEquals(built.length(), update.copyProgress.getProgress());
		// The copy is compared with the built file by MD5.
		assertEquals(FileTools.getFileMD5(built.getPath()), FileTools.getFileMD5(inApk.getPath()));
	}

	@Test
	public void noLibraryOnTheSDCardLoadsTheBuiltOne() {
		ZTUpdateActivity update = show(ZTUpdateActivity.class.getName(), null);
		assertEquals(ZTActivity.class, next(update).getClass());
		// With nothing to copy, the progress bar is never made.
		assertNull(update.copyProgress);
	}

	@Test
	public void noLibraryVersionInTheMetaDataCountsAsTheLowest() {
		// The update screen's meta-data is replaced by an empty Bundle, so no library version can
		// be read from it; the screen must still go on to the game.
		ActivityInfo info = new ActivityInfo();
		info.packageName = RuntimeEnvironment.getApplication().getPackageName();
		info.name = ZTUpdateActivity.class.getName();
		info.metaData = new Bundle();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
		assertEquals(ZTActivity.class, next(show(ZTUpdateActivity.class.getName(), null)).getClass());
	}

	@Test
	public void aFailedCopyOffersRetryAndExit() throws IOException {
		onSDCard.getParentFile().mkdirs();
		Files.copy(built.toPath(), onSDCard.toPath());
		// A one-byte file is written where the libs folder should be, so the copy cannot create
		// its target beneath it.
		inApk.getParentFile().getParentFile().mkdirs();
		Files.write(inApk.getParentFile().toPath(), new byte[1]);
		ZTUpdateActivity update = show(ZTUpdateActivity.class.getName(), null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("错误提示", shadowOf(failed).getTitle().toString());

		// Retry fails again and brings up a new dialog, whose negative button kills the process.
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != failed);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
