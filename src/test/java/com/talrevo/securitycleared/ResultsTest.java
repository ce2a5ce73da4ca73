/*
 * Tests the results screens: paged loading, search filters and sort order, how rows show logos,
 * the empty state, and what tapping a row or new search starts. search builds the intent extras a
 * saved search hands over, and the other test classes reuse it to start Results, ResultsMulti or
 * Main. Waits.listed waits until a screen lists a given number of rows. title reads a row's title
 * by building that row through the adapter.
 */
package com.talrevo.securitycleared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.talrevo.securitycleared.Provider.JobResult;
import com.talrevo.securitycleared.Provider.JobResultAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest
{
	@Before
	public void setUp()
	{
		Waits.standIn();
	}

	/** The extras a saved search or the search form hands to the results screens. */
	static Intent search(Class<?> screen, String keywords, String town, int townID, int radius, int contract, String level)
	{
		// Fixed defaults fill the extras not taken as arguments: zero coordinates and salaries,
		// non-regional and an empty category; callers add sort or salary extras on the returned
		// intent.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("homecommand", "performSearch")
				.putExtra("keywords", keywords).putExtra("locationText", town).putExtra("locationID", townID)
				.putExtra("radius", radius).putExtra("longitude", 0.0).putExtra("latitude", 0.0).putExtra("regional", false)
				.putExtra("minSalary", 0).putExtra("maxSalary", 0).putExtra("contract", contract).putExtra("category", "")
				.putExtra("sclevel", level);
	}


	private static String title(ListView list, int position)
	{
		// A null convertView makes the adapter build a new row, so the title is read without
		// depending on which rows the list has laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.txtJobResultTitle)).getText().toString();
	}

	@Test
	public void resultsComeFifteenAPageAndTheNextPageLoadsAtTheEnd()
	{
		Results screen = Robolectric.buildActivity(Results.class, search(Results.class, "", "", 0, 0, 0, "")).setup().get();
		ListView list = Waits.listed(screen, 15);

		// Pages hold 15 rows and selecting the last row loads the next, so the count goes 15, 30,
		// 42.
		list.setSelection(14);
		Waits.listed(screen, 30);
		list.setSelection(29);
		Waits.listed(screen, 42);
		list.setSelection(41);
		Waits.until(() -> true);
		// The third page is short with 12 jobs, so selecting row 41 must load nothing more.
		assertEquals(42, list.getAdapter().getCount());
		assertEquals(View.GONE, screen.findViewById(R.id.txtNoResults).getVisibility());
	}

	@Test
	public void aTurnedScreenKeepsLoadingPages()
	{
		ActivityController<Results> screen = Robolectric.buildActivity(Results.class, search(Results.class, "", "", 0, 0, 0, "")).setup();
		Waits.listed(screen.get(), 15);
		Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The configuration change recreates the screen, which must list its first page again and
		// still load page two when scrolled to its end.
		screen.configurationChange(turned).visible();
		Waits.listed(screen.get(), 15).setSelection(14);
		Waits.listed(screen.get(), 30);
	}

	@Test
	public void aSearchReturnsJustTheMatchingJobs()
	{
		// Filters by keyword, town id, radius, contract and DV level, sorted by distance; two jobs
		// match, Electronics Engineer in Bracknell first.
		Intent intent = search(Results.class, "engineer", "Reading", 2, 30, 1, "DV").putExtra("sort", "Distance");
		Results screen = Robolectric.buildActivity(Results.class, intent).setup().get();
		ListView list = Waits.listed(screen, 2);
		assertEquals("Electronics Engineer", title(list, 0));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Location: Bracknell", ((TextView) row.findViewById(R.id.txtJobResultLocation)).getText().toString());
		assertEquals("Clearance: SC,DV", ((TextView) row.findViewById(R.id.txtSecurityLevel)).getText().toString());
	}

	@Test
	public void aSalaryBandFindsItsJobsWhateverTheContract()
	{
		// A 40 to 50 salary band with contract 0 finds six engineer jobs.
		Intent any = search(Results.class, "engineer", "", 0, 0, 0, "").putExtra("minSalary", 40).putExtra("maxSalary", 50);
		Waits.listed(Robolectric.buildActivity(Results.class, any).setup().get(), 6);
	}

	@Test
	public void aReusedRowOfAJobWithoutALogoShowsNoLogo()
	{
		Results screen = Robolectric.buildActivity(Results.class, search(Results.class, "developer", "", 0, 0, 0, "")).setup().get();
		ListView list = Waits.listed(screen, 6);
		View row = list.getAdapter().getView(0, null, list);
		ImageView logo = row.findViewById(R.id.imgLogo);
		// The wait ends once the first row's logo has arrived and no animation runs on it.
		Waits.until(() -> logo.getAnimation() == null && logo.getDrawable() != null);

		// Reusing that row view for row 1, a job without a logo, must clear the old drawable.
		assertEquals("Python Developer", ((TextView) list.getAdapter().getView(1, row, list).findViewById(R.id.txtJobResultTitle)).getText().toString());
		assertNull(logo.getDrawable());
	}

	@Test
	public void everyRowShowingALogoGetsIt()
	{
		Results screen = Robolectric.buildActivity(Results.class, search(Results.class, "developer", "", 0, 0, 0, "")).setup().get();
		ListView list = Waits.listed(screen, 6);
		ImageView first = list.getAdapter().getView(0, null, list).findViewById(R.id.imgLogo);
		// Two fresh rows for the same position each start a logo load; once the second has
		// finished, the first must have finished too.
		ImageView second = list.getAdapter().getView(0, null, list).findViewById(R.id.imgLogo);
		Waits.until(() -> second.getAnimation() == null);
		assertNull(first.getAnimation());
	}

	@Test
	public void aSavedJobReadBackHasNoLogoAndShowsNone()
	{
		Results screen = Robolectric.buildActivity(Results.class, search(Results.class, "zookeeper", "", 0, 0, 0, "")).setup().get();
		// A job written to its prefs string and parsed back from it; its row must show no logo
		// drawable.
		JobResult saved = new JobResult(new JobResult(1001, "http://localhost:8765/pages/job?id=1001", "Java Developer", "London", "",
				"A summary", "SC", "http://localhost:8765/images/logo?id=1001", "").ToPrefsString());
		ListView list = screen.findViewById(android.R.id.list);
		View row = new JobResultAdapter(screen, R.layout.result_item, new JobResult[] { saved }).getView(0, null, list);
		assertNull(((ImageView) row.findViewById(R.id.imgLogo)).getDrawable());
	}

	@Test
	public void noMatchShowsTheNoResultsText()
	{
		// With no match, the no-results text is shown and the list hidden.
		Results screen = Robolectric.buildActivity(Results.class, search(Results.class, "zookeeper", "", 0, 0, 0, "")).setup().get();
		Waits.listed(screen, 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNoResults).getVisibility());
		assertEquals(View.GONE, screen.findViewById(android.R.id.list).getVisibility());
	}

	@Test
	public void tappingAJobOpensItsDetailsWithTheWholeList()
	{
		Results screen = Robolectric.buildActivity(Results.class, search(Results.class, "engineer", "", 0, 0, 0, "")).setup().get();
		ListView list = Waits.listed(screen, 15);
		shadowOf(list).performItemClick(3);

		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(JobDetails.class.getName(), details.getComponent().getClassName());
		// The details intent carries the tapped index, the ids of all 15 listed jobs, the id at
		// that index and the row's title.
		assertEquals(3, details.getIntExtra("idindex", -1));
		assertEquals(15, details.getIntArrayExtra("ids").length);
		assertEquals(details.getIntArrayExtra("ids")[3], details.getIntExtra("id", 0));
		assertEquals(title(list, 3), details.getStringExtra("title"));
	}

	@Test
	public void newSearchGoesBackToSavedSearchesForANewOne()
	{
		Results screen = Robolectric.buildActivity(Results.class, search(Results.class, "zookeeper", "", 0, 0, 0, "")).setup().get();
		screen.findViewById(R.id.btnNewSearch).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SavedSearches.class.getName(), next.getComponent().getClassName());
		// The newsearch extra is the string true, not a boolean.
		assertEquals("true", next.getStringExtra("newsearch"));
	}

	@Test
	public void sortedResultsOpenOnTopTwentyWithNewestAndNearestBeside()
	{
		ResultsMulti screen = Robolectric.buildActivity(ResultsMulti.class, search(ResultsMulti.class, "engineer", "Reading", 2, 30, 0, ""))
				.setup().get();
		TabHost host = screen.getTabHost();
		ShadowTabHost tabs = shadowOf(host);
		// ResultsMulti opens on tab 1, Top 20; each tab's intent carries the search extras with
		// its own sort: Date for Newest, empty for Top 20, Distance for Nearest.
		assertEquals(1, host.getCurrentTab());
		assertEquals("Date", shadowOf(tabs.getSpecByTag("Newest")).getContentAsIntent().getStringExtra("sort"));
		assertEquals("", shadowOf(tabs.getSpecByTag("Top 20")).getContentAsIntent().getStringExtra("sort"));
		Intent nearest = shadowOf(tabs.getSpecByTag("Nearest")).getContentAsIntent();
		assertEquals("Distance", nearest.getStringExtra("sort"));
		assertEquals("engineer", nearest.getStringExtra("keywords"));

		// The tab's screen, started from its intent as the TabHost would, searches with that sort.
		ListView nearestFirst = Waits.listed(Robolectric.buildActivity(Results.class, nearest).setup().get(), 4);
		// Under the Distance sort the nearest of the four matches is Network Engineer.
		assertEquals("Network Engineer", title(nearestFirst, 0));
		Intent newest = shadowOf(tabs.getSpecByTag("Newest")).getContentAsIntent();
		ListView newestFirst = Waits.listed(Robolectric.buildActivity(Results.class, newest).setup().get(), 4);
		// Under the Date sort the newest is Penetration Tester.
		assertEquals("Penetration Tester", title(newestFirst, 0));
	}
}
