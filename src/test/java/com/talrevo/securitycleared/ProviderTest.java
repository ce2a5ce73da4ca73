/*
 * Exercises the data layer directly, without screens: two login and apply APIs, search summaries,
 * RSS feeds, image loading with its cache, and settings with their cache file. setUp builds one
 * JobProvider on the test application. Several tests build a second provider to show that cached
 * images and fetched settings are shared rather than held per object. Expected counts, dates and
 * strings are those the configured URLs serve here.
 */
package com.talrevo.securitycleared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talrevo.securitycleared.Provider.AppSettings;
import com.talrevo.securitycleared.Provider.FieldSummaryValue;
import com.talrevo.securitycleared.Provider.JobProvider;
import com.talrevo.securitycleared.Provider.MyJobGroupProvider;
import com.talrevo.securitycleared.Provider.OilAndGasAPI;
import com.talrevo.securitycleared.Provider.RSSItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest
{
	private Application app;
	/**
	 * Built fresh for each test; tests that need a second provider create their own.
	 */
	private JobProvider provider;

	@Before
	public void setUp()
	{
		Waits.standIn();
		app = RuntimeEnvironment.getApplication();
		provider = new JobProvider(app);
	}

	@Test
	public void loginKeepsTheUserIdAndApplyReportsTheServersAnswer() throws Exception
	{
		OilAndGasAPI api = new OilAndGasAPI(app);
		assertTrue(api.Login("alice@example.com", "secret1"));
		assertEquals("501", api.GetUserID());
		// A failed login sets the login result message and keeps the id from the earlier success.
		assertFalse(api.Login("alice@example.com", "wrong"));
		assertEquals("Wrong username or password", api.getLoginResult());
		assertEquals("501", api.GetUserID());

		assertTrue(api.Apply(api.GetUserID(), "1003"));
		assertEquals("Application sent", api.getApplyResult());
		// Applying twice for one job fails the second time with its own message, and an empty user
		// id fails outright.
		assertFalse(api.Apply(api.GetUserID(), "1003"));
		assertEquals("You have already applied for this job", api.getApplyResult());
		assertFalse(new OilAndGasAPI(app).Apply("", "1004"));
		assertTrue(api.Login("zofia@example.com", "hasło1"));
		// A later successful login replaces the stored id.
		assertEquals("503", api.GetUserID());
	}

	@Test
	public void xmlApiLogsInAppliesAndRefusesWhenLoggedOut()
	{
		MyJobGroupProvider account = new MyJobGroupProvider(app);
		// Before any login, apply fails with a not-logged-in message.
		assertFalse(account.apply("1005"));
		assertEquals("User not logged in", account.lastApplyResult);
		assertFalse(account.logIn("bob@example.com", "wrong"));
		assertEquals("Invalid username or password", account.lastLoginResult);
		assertFalse(account.isLoggedIn());

		assertTrue(account.logIn("zofia@example.com", "hasło1"));
		// A second successful login simply replaces the first; no logout is needed between them.
		assertTrue(account.logIn("bob@example.com", "secret2"));
		assertTrue(account.isLoggedIn());
		assertTrue(account.apply("1005"));
		assertEquals("Apply successful", account.lastApplyResult);
		assertFalse(account.apply("1005"));
		assertEquals("You have already applied for this job", account.lastApplyResult);

		// After logout, apply refuses again with the not-logged-in message.
		account.logout();
		assertFalse(account.isLoggedIn());
		assertFalse(account.apply("1006"));
		assertEquals("User not logged in", account.lastApplyResult);
	}

	@Test
	public void summarizeCountsTheMatchingJobsPerTown()
	{
		// With LocationSummary, the summary returns one count per town; they must add up to the 16
		// matching jobs, with Bath holding 2.
		FieldSummaryValue[] towns = provider.SummarizeJobs(app.getString(R.string.search_url), "engineer", "", 0, 0, 0, 0, "", 0, 0, 0,
				false, "LocationSummary");
		int total = 0;
		for (FieldSummaryValue town : towns)
		{
			total += town.get_Count();
			if (town.get_Value().equals("Bath"))
				assertEquals(2, town.get_Count());
		}
		assertEquals(16, total);
	}

	@Test
	public void feedsParseDatesAndDecodeHtmlOnlyWhenAsked() throws Exception
	{
		List<RSSItem> raw = provider.GetRSS(app.getString(R.string.advice_url));
		assertEquals(3, raw.size());
		assertEquals("<p>Put your <b>clearance level</b> and its expiry near the top.</p>", raw.get(0).get_description());
		long minutesAgo = (System.currentTimeMillis() - raw.get(0).get_date().getTime()) / 60000;
		// Without the decode flag descriptions keep their HTML; the first item's date must be
		// about 90 minutes old, one minute either way allowed since the clock moves between fetch
		// and check.
		assertTrue(minutesAgo >= 89 && minutesAgo <= 91);

		// Passing true strips the tags; false gives the same text as the one-argument call, and
		// dates parse alike either way.
		List<RSSItem> decoded = provider.GetRSS(app.getString(R.string.advice_url), true);
		assertEquals("Put your clearance level and its expiry near the top.", decoded.get(0).get_description().trim());
		assertEquals("Jo Hart", decoded.get(2).get_creator());
		assertEquals(raw.get(1).get_date(), decoded.get(1).get_date());
		assertEquals(raw.get(1).get_description(), provider.GetRSS(app.getString(R.string.advice_url), false).get(1).get_description());

		// A feed written to a temporary file and read through its file URI: an item without a date
		// element still parses, with a null date.
		File undated = File.createTempFile("feed", ".xml");
		Files.write(undated.toPath(), "<rss><channel><item><title>Undated</title></item></channel></rss>".getBytes());
		List<RSSItem> items = provider.GetRSS(undated.toURI().toString());
		assertEquals("Undated", items.get(0).get_title());
		assertNull(items.get(0).get_date());
	}

	@Test
	public void aRegionalSearchWithKeywordsEndingInACommaHasNoRegion()
	{
		// The trailing comma in the keywords of a regional search leaves it without a region, and
		// 12 jobs come back.
		assertEquals(12, provider.SearchJobs(app.getString(R.string.search_url), "analyst,", "", 0, 0, 0, 0, "", 0, "", 0, 0, true, 15, 0, "").length);
	}

	@Test
	public void imagesComeFromTheCacheOnTheSecondCall() throws Exception
	{
		String logo = "http://localhost:8765/images/logo?id=provider-test";
		Bitmap first = provider.getImage(logo, true);
		assertEquals(32, first.getWidth());
		// With the cache flag, a second provider gets the very same bitmap object; without it, a
		// different object is returned.
		assertSame(first, new JobProvider(app).getImage(logo, true));
		assertNotSame(first, provider.getImage(logo, false));

		String feed = "http://localhost:8765/images/feed?item=provider-test";
		List<Integer> said = new ArrayList<>();
		// Records the what value of each message, which the async loader sets to the index of the
		// loaded image.
		Handler loaded = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				said.add(msg.what);
			}
		};
		provider.getImageAsynch(feed, true, loaded);
		Waits.until(() -> said.size() == 1);
		int index = said.get(0);
		// That index finds the loaded image, whose id is the URL it came from.
		assertEquals(feed, provider.getLoadedImageAt(index).get_id());

		new JobProvider(app).getImageAsynch(feed, true, loaded);
		Waits.until(() -> said.size() == 3);
		// Loading the same URL through a new provider sends the cached index again and then -1, so
		// the full sequence must be index, index, -1.
		assertEquals(List.of(index, index, -1), said);
	}

	@Test
	public void settingsAreReadFromTheirCacheFileOnceFetched() throws Exception
	{
		// Overrides only settings_url, pointing it at another local port; every other string comes
		// from the real resources.
		Context offline = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				Resources real = app.getResources();
				return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
					@Override
					public String getString(int id) {
						return id == R.string.settings_url ? "http://localhost:1/settings" : real.getString(id);
					}
				};
			}
		};
		// A failed fetch returns null and writes no cache file.
		assertNull(new JobProvider(offline).GetSettings());
		File cache = new File(app.getCacheDir(), app.getString(R.string.settings_filename));
		assertFalse(cache.exists());

		// A successful fetch writes the cache file checked above.
		AppSettings fetched = provider.GetSettings();
		assertEquals("RT @", fetched.get_ExcludeTweets());
		assertEquals("http://localhost:8765/pages/highlight?id=1&includetime=true", fetched.get_ConnectHighlightURL());

		String text = new String(Files.readAllBytes(cache.toPath()));
		// Editing the file changes what later calls return, so once fetched the settings are read
		// from the file; fields left untouched keep their fetched values.
		Files.write(cache.toPath(), text.replace("RT @", "#ad").getBytes());
		assertEquals("#ad", provider.GetSettings().get_ExcludeTweets());
		assertEquals("Latest tweets", provider.GetSettings().get_TweetTitle());
	}
}
