package com.talrevo.securitycleared;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
}
