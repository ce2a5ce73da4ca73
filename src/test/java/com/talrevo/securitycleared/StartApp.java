package com.talrevo.securitycleared;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Not a test: starts the app as the launcher does, with the stand-in web service up, and writes a
 * PNG of each screen it shows under target/screens/. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Waits.standIn();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		snapshot(splash, "1-splash");

		Waits.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Main home = Robolectric.buildActivity(Main.class, shadowOf(splash).getNextStartedActivity()).setup().get();

		// As a TabHost would: the current tab's activity starts from its tab's intent and shows in tabcontent.
		ShadowTabHost tabs = shadowOf(home.getTabHost());
		Activity tab = start(shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent());
		Waits.until(() -> true);
		View content = ((ViewGroup) tab.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) content.getParent()).removeView(content);
		((FrameLayout) home.findViewById(android.R.id.tabcontent)).addView(content);
		snapshot(home, "2-home");

		// The screens the tab opens by itself (a first run opens a new search).
		Intent next = shadowOf(tab).getNextStartedActivity();
		for (int i = 3; next != null; i++, next = null)
			snapshot(start(next), i + "-" + next.getComponent().getShortClassName().substring(1));
	}

	private static Activity start(Intent intent) throws ClassNotFoundException
	{
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		Waits.until(() -> true);
		return activity;
	}

	private static void snapshot(Activity activity, String name) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + file);
	}
}
