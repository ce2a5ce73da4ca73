package com.talrevo.securitycleared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest
{
	@Test
	public void launcherSplashOpensTheHomeScreenAfterTwoSeconds()
	{
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.talrevo.securitycleared");
		assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		ShadowActivity shadow = shadowOf(splash);
		Waits.until(() -> shadow.peekNextStartedActivity() != null);

		assertEquals(Main.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTouchOpensTheHomeScreenOnceOnly() throws InterruptedException
	{
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		long now = SystemClock.uptimeMillis();
		splash.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		Thread.sleep(2500);
		splash.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
