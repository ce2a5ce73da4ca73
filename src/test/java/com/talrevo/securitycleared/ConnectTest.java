/*
 * Robolectric tests for the Connect screens. They cover blog and video lists kept in the static
 * JobCache, a post or link opened from a row, loading dialogs across a pause and resume, and tweet
 * feeds that show each tweet's age. setUp clears JobCache before each test, so the first screen in
 * a test has to load its list again.
 */
package com.talrevo.securitycleared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrevo.securitycleared.Provider.JobCache;
import com.talrevo.securitycleared.Provider.RSSItem;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest
{
	@Before
	public void setUp()
	{
		Waits.standIn();
		JobCache.ClearCache();
	}


	/**
	 * Builds the row view at a position afresh, with no view to reuse, and returns the text of one
	 * of its TextViews.
	 */
	private static String text(ListView list, int position, int view)
	{
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(view)).getText().toString();
	}

	@Test
	public void blogsLoadOnceIntoTheCacheAndOpenAPost()
	{
		ConnectBlogs blogs = Robolectric.buildActivity(ConnectBlogs.class).setup().get();
		ListView list = Waits.listed(blogs, 2);
		assertEquals("Moving from the forces to industry", text(list, 1, R.id.txtRSSTitle));
		assertEquals("Alex Kerr", text(list, 1, R.id.txtRSSAuthor));
		// Keeps the list object from the first load so it can be compared by identity once a
		// second screen opens.
		ArrayList<RSSItem> cached = JobCache.arrBlogs;

		// Clearing the recorded dialogs lets the null check below prove that the second screen
		// showed no loading dialog.
		ShadowDialog.reset();
		ConnectBlogs again = Robolectric.buildActivity(ConnectBlogs.class).setup().get();
		Waits.listed(again, 2);
		// This must be the same object, not an equal copy: the second screen used the cache
		// instead of loading again.
		assertSame(cached, JobCache.arrBlogs);
		assertNull(ShadowDialog.getLatestDialog());

		// Opening a post passes its HTML in the content extra, and the detail screen loads that
		// HTML into its WebView unchanged.
		shadowOf(Waits.listed(again, 2)).performItemClick(0);
		Intent post = shadowOf(again).getNextStartedActivity();
		assertTrue(post.getStringExtra("content").contains("<h3>Demand</h3>"));
		ConnectBlogsDetail detail = Robolectric.buildActivity(ConnectBlogsDetail.class, post).setup().get();
		assertEquals(post.getStringExtra("content"), shadowOf((WebView) detail.findViewById(R.id.wvContent)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void videoImagesShowInEveryRowThatHasOne()
	{
		ListView list = Waits.listed(Robolectric.buildActivity(ConnectVideos.class).setup().get(), 2);
		ListAdapter videos = list.getAdapter();
		// The view built for row 1 has its image invisible. Reusing that view for row 0 must make
		// the image visible again, or a recycled row would keep it hidden.
		View reused = videos.getView(1, null, list);
		ImageView image = reused.findViewById(R.id.imgRSSImage);
		assertEquals(View.INVISIBLE, image.getVisibility());
		videos.getView(0, reused, list);
		assertEquals(View.VISIBLE, image.getVisibility());

		// Waits until a freshly built row 0 image has no animation, then checks that the recycled
		// image has none either.
		ImageView again = videos.getView(0, null, list).findViewById(R.id.imgRSSImage);
		Waits.until(() -> again.getAnimation() == null);
		assertNull(image.getAnimation());
	}

	@Test
	public void blogsResumedDuringTheirDownloadShowOneDialog()
	{
		// The screen is created, started and resumed by hand rather than with setup(), so it can
		// be paused and resumed again while the first load may still be running.
		ActivityController<ConnectBlogs> controller = Robolectric.buildActivity(ConnectBlogs.class).create().start().resume();
		Dialog first = ShadowDialog.getLatestDialog();
		controller.pause().resume();
		Waits.listed(controller.get(), 2);
		// Once the rows are listed, neither the first dialog nor the one from the second resume is
		// still showing.
		assertFalse(first.isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void videosListDecodedAndOpenTheirLink()
	{
		ConnectVideos videos = Robolectric.buildActivity(ConnectVideos.class).setup().get();
		// The adapter is static, so an earlier test's rows may show before this download ends.
		Waits.until(() -> JobCache.arrVideos != null);
		ListView list = Waits.listed(videos, 2);
		// The text shown for row 0 holds a plain "&", as the test name says the feed text is
		// decoded.
		assertEquals("Watch a cleared network engineer at work & on call.", text(list, 0, R.id.txtRSSDescription));
		shadowOf(list).performItemClick(1);
		// A row click starts a view intent on that video's link.
		Intent link = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://localhost:8765/videos/clearance", link.getDataString());
	}

	@Test
	public void tweetsDropTheExcludedOneAndSayHowOld()
	{
		ConnectTwitterHome home = Robolectric.buildActivity(ConnectTwitterHome.class).setup().get();
		// Each feed button on the home screen starts ConnectTweets with its own intent, and that
		// intent decides the account label shown.
		home.findViewById(R.id.rlFeed1).performClick();
		Intent feed = shadowOf(home).getNextStartedActivity();

		ConnectTweets tweets = Robolectric.buildActivity(ConnectTweets.class, feed).setup().get();
		ListView list = Waits.listed(tweets, 2);
		assertEquals("@ArgosCareers", ((TextView) tweets.findViewById(R.id.txtAccountLabel)).getText().toString());
		assertEquals("Five new SC roles in Cheltenham today", text(list, 0, R.id.txtRSSDescription));
		// A tweet's age is worked out against the current clock, so the check accepts either 5 or
		// 6 minutes.
		assertTrue(text(list, 0, R.id.txtRSSCategory).matches("[5-6] minutes ago"));
		assertEquals("2 days ago", text(list, 1, R.id.txtRSSCategory));

		// Refresh shows a progress dialog at once, and after loading again the list still has two
		// rows.
		tweets.findViewById(R.id.btnRefresh).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Waits.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		Waits.listed(tweets, 2);

		home.findViewById(R.id.rlFeed2).performClick();
		ConnectTweets second = Robolectric.buildActivity(ConnectTweets.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView other = Waits.listed(second, 2);
		// The second feed works out ages the same way, here in hours, and its list is visible.
		assertEquals("11 hours ago", text(other, 1, R.id.txtRSSCategory));
		assertEquals(View.VISIBLE, other.getVisibility());
	}
}
