package com.qn.dmxy.yijie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start: plays the system's part from SplashActivity, building each screen that the one before
 * it starts, and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** Idles the main looper, for 30 s at most, until the activity starts another; builds that one. */
	public static Activity next(Activity from) {
		Intent intent = null;
		for (long end = System.currentTimeMillis() + 30000; intent == null && System.currentTimeMillis() < end;) {
			idle(50);
			intent = shadowOf(from).getNextStartedActivity();
		}
		assertNotNull("no screen started after " + from.getClass().getSimpleName(), intent);
		return show(intent.getComponent().getClassName(), intent);
	}

	/** Lets the app's background threads run while the main looper idles. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		try {
			Thread.sleep(millis / 5);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static Activity show(String className, Intent intent) {
		try {
			Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(className), intent).create().start().resume().get();
			// The init screen spins its loading image forever; no screen is drawn here, so stop it.
			View loading = activity.findViewById(R.id.loading);
			if (loading != null && loading.getAnimation() != null) {
				loading.getAnimation().setAnimationListener(null);
				loading.clearAnimation();
			}
			System.out.println("screen: " + activity.getClass().getSimpleName());
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Free space on the SD card, in MB. */
	public static void freeSpace(int mb) {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), mb * 256, mb * 256, mb * 256);
	}

	@Test
	public void startsFromSplashToGame() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		freeSpace(100);
		Activity screen = show(SplashActivity.class.getName(), null);
		screen = next(screen);
		assertEquals(ZTInitActivity.class, screen.getClass());
		screen = next(screen);
		assertEquals(ZTUpdateActivity.class, screen.getClass());
		screen = next(screen);
		assertEquals(ZTActivity.class, screen.getClass());
	}
}
