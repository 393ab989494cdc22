/*
 * Checks the init screen's start-up work: copying the listed resource entries into the game
 * resource folder, the free-space check with its retry-or-exit dialog, and zipping the log folder
 * after a crash that left a dump. Each test sets the SD card's free space with freeSpace before
 * showing ZTInitActivity, and uses next() to wait for the screen it starts and build it. res()
 * reads the resource folder from AppManager's settings, so file checks land in the same folder the
 * copy used.
 */
package com.qn.dmxy.yijie;

import static com.qn.dmxy.yijie.LaunchTest.freeSpace;
import static com.qn.dmxy.yijie.LaunchTest.next;
import static com.qn.dmxy.yijie.LaunchTest.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import f.x.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class InitScreenTest {

	private static String res() {
		return AppManager.getAppManager().getSettingInfo().getGameResDir();
	}

	@Test
	public void firstStartCopiesEveryListedEntryAndTheNextSkipsTheCopy() {
		freeSpace(100);
		ZTInitActivity init = show(ZTInitActivity.class.getName(), null);
		assertEquals(ZTUpdateActivity.class, next(init).getClass());
		assertTrue(init.isFinishing());
		TextView percentage = init.findViewById(R.id.percentage);
		// waitFor keeps idling the looper until the percentage label reads 100%, the sign that the
		// copy has finished.
		LaunchTest.waitFor(() -> "100%".equals(percentage.getText().toString()));
		// A nested file, a dotfile and an empty directory must all arrive, so no kind of entry is
		// skipped.
		for (String name : new String[] { "data/a.txt", "v.json", ".nomedia" }) {
			assertTrue(name, new File(res() + name).isFile());
		}
		assertTrue(new File(res() + "empty").isDirectory());

		// One copied file is deleted and the screen started again: the file is not restored, so
		// the second start skips the copy.
		assertTrue(new File(res() + "data/a.txt").delete());
		assertEquals(ZTUpdateActivity.class, next(show(ZTInitActivity.class.getName(), null)).getClass());
		assertFalse(new File(res() + "data/a.txt").exists());
	}

	@Test
	public void tooLittleSpaceAsksToRetryOrExit() {
		freeSpace(1);
		ZTInitActivity init = show(ZTInitActivity.class.getName(), null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog names the space needed, 2.0 M, which the 1 MB registered does not meet.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0 M"));
		// Free space is raised before retry is pressed, so the second check passes and the update
		// screen follows.
		freeSpace(100);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ZTUpdateActivity.class, next(init).getClass());

		// With v.json gone and no free space at all, the dialog comes up again; its negative
		// button finishes the screen and kills the process.
		new File(res() + "v.json").delete();
		freeSpace(0);
		init = show(ZTInitActivity.class.getName(), null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(init.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void aCrashWithADumpZipsTheLogFolder() throws IOException {
		// Settings are written first so that getGameDir gives the folder the init screen will look
		// in.
		LaunchTest.settings();
		freeSpace(100);
		String dir = AppManager.getAppManager().getSettingInfo().getGameDir();
		File log = new File(dir + "log");
		File zip = new File(dir + "log.zip");
		log.mkdirs();
		new FileOutputStream(new File(log, "f.log")).close();
		// Sets the crash flag in Cocos2dxPrefsFile before the screen starts; with only a .log file
		// present, no zip is made and the folder stays.
		RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putString("crash", "1").commit();
		next(show(ZTInitActivity.class.getName(), null));
		assertFalse(zip.exists());
		assertTrue(log.isDirectory());

		// Once a game.dmp sits beside the log, the next start zips the whole folder into log.zip
		// and deletes the folder; both files must be inside the zip.
		new FileOutputStream(new File(log, "game.dmp")).close();
		next(show(ZTInitActivity.class.getName(), null));
		assertFalse(log.exists());
		List<String> names = new ArrayList<String>();
		try (ZipFile zipFile = new ZipFile(zip)) {
			zipFile.stream().forEach(e -> names.add(e.getName()));
		}
		assertTrue(names.contains("f.log") && names.contains("game.dmp"));
	}
}
