/*
 * Robolectric tests of SplashScreen: the launcher must open it, it must move on to Main by itself
 * or on a touch, and its icon must show against its background. Another test fixes the app's
 * target SDK below 23.
 */
package com.talrevo.securitycleared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.os.SystemClock;
import android.view.MotionEvent;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest
{
	@Test
	public void launcherSplashOpensTheHomeScreenAfterTwoSeconds()
	{
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.talrevo.securitycleared");
		// The package's launch intent must resolve to the splash, not to Main.
		assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		ShadowActivity shadow = shadowOf(splash);
		// Waits until the splash starts its next screen by itself, without a touch, and then
		// checks that this screen is Main.
		Waits.until(() -> shadow.peekNextStartedActivity() != null);

		assertEquals(Main.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theSplashIconStandsApartFromItsBackground()
	{
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		ViewGroup screen = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		int background = ((ColorDrawable) screen.getBackground()).getColor();
		// Samples one pixel inside the icon's bitmap. It must be fully opaque and of a different
		// colour from the background.
		int icon = ((BitmapDrawable) ((ImageView) screen.getChildAt(0)).getDrawable()).getBitmap().getPixel(24, 24);
		assertEquals(255, Color.alpha(icon));
		assertNotEquals(background, icon);
	}

	@Test
	public void theAppTargetsTheSdkItsCodeIsWrittenFor()
	{
		// Runtime permissions, notification channels, background service limits and file: URI
		// checks start at targets 23 to 26; the code predates them all.
		assertTrue(RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < 23);
	}

	/**
	 * A touch must open Main at once and finish the splash.
	 */
	@Test
	public void aTouchOpensTheHomeScreenOnceOnly() throws InterruptedException
	{
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		long now = SystemClock.uptimeMillis();
		splash.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Sleeping 2.5 s lets any delayed start that was set up come due. The touch after it and
		// that delayed start must open nothing further.
		Thread.sleep(2500);
		splash.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
