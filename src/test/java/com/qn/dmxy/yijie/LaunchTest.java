/*
 * Builds each screen the way the system would: show runs an activity through create, start and
 * resume, and next polls the previous screen for the intent it started, then shows the named class
 * with that intent. waitFor gives the app's own threads time by alternating 50 ms of looper time
 * with 10 ms of real sleep, and fails after 30 s of wall time. game() chains settings(), the
 * update screen and one next() call, so every caller gets a resumed ZTActivity with the settings
 * in place.
 */
package com.qn.dmxy.yijie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import f.x.ndk.api.DBJNIInterface;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start: plays the system's part from SplashActivity, building each screen that the one before
 * it starts, and prints each screen it reaches. Its helpers serve the other tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** Idles the main looper until the activity starts another; builds that one. */
	public static Activity next(Activity from) {
		// A one-element array lets the lambda pass the intent out, since a lambda can only capture
		// effectively final locals; reading the intent also removes it from the shadow's queue, so
		// it must be kept here, not read again.
		Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		return show(intent[0].getComponent().getClassName(), intent[0]);
	}

	/** Idles the main looper, letting the app's threads run, until the condition holds (30 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is wall-clock time, not looper time, because idleFor only moves the shadow
		// clock.
		for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean();) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each round moves the main looper's clock 50 ms, firing delayed posts, then sleeps 10
			// ms so background threads can do the work the condition waits on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T show(String className, Intent intent) {
		try {
			// Passing the intent lets the screen read what the previous one put into it; with
			// null, Robolectric gives the activity a default intent.
			T activity = Robolectric.buildActivity((Class<T>) Class.forName(className), intent).create().start().resume().get();
			System.out.println("screen: " + activity.getClass().getSimpleName());
			// The init screen spins its loading image forever; no screen is drawn here, so stop it.
			View loading = activity.findViewById(R.id.loading);
			if (loading != null && loading.getAnimation() != null) {
				loading.getAnimation().setAnimationListener(null);
				loading.clearAnimation();
			}
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Free space on the SD card, in MB. */
	public static void freeSpace(int mb) {
		// ShadowStatFs counts 4096-byte blocks, so 256 blocks make one MB: freeSpace(7) registers
		// 1792 blocks as total, free and available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), mb * 256, mb * 256, mb * 256);
	}

	/** The settings, as the init screen makes them. */
	public static void settings() {
		// The activity is only constructed, never run through its lifecycle; just its initSetting
		// is called.
		new ZTInitActivity().initSetting(false);
	}

	/** The game screen, entered from the update screen. */
	public static ZTActivity game() {
		settings();
		// The update screen is shown without an intent, and the first screen it starts is taken to
		// be the game; the cast fails if it starts anything else.
		return (ZTActivity) next(show(ZTUpdateActivity.class.getName(), null));
	}

	@Test
	public void startsFromSplashToGame() {
		// 100 MB is enough for the init screen to go on without its space dialog.
		freeSpace(100);
		Activity screen = show(SplashActivity.class.getName(), null);
		screen = next(screen);
		assertEquals(ZTInitActivity.class, screen.getClass());
		screen = next(screen);
		assertEquals(ZTUpdateActivity.class, screen.getClass());
		screen = next(screen);
		assertEquals(ZTActivity.class, screen.getClass());
		assertNotNull(screen.findViewById(android.R.id.content));
		// The native-facing queries must already answer once the game screen is up.
		assertEquals("dmxy", DBJNIInterface.getGameMark());
		assertEquals(1, DBJNIInterface.getSDKTypeJNI());
		assertEquals("1.0.0", DBJNIInterface.getAppVersionJNI());
	}
}
