/*
 * Robolectric tests of the saved-searches list, SavedSearches. Most tests store two searches
 * straight through DBAdapter and then build the screen. They check what its rows show, which
 * screen a tap or button starts and with which extras, and what is left in the database or for
 * JobProvider's notification check.
 */
package com.talrevo.securitycleared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrevo.securitycleared.Provider.DBAdapter;
import com.talrevo.securitycleared.Provider.JobProvider;
import com.talrevo.securitycleared.Provider.SearchParameters;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SavedSearchesTest
{
	/**
	 * ID of the engineer search, saved with alerts on.
	 */
	private int engineers;
	/**
	 * ID of the analyst search, which has the same criteria under other keywords and has alerts
	 * off.
	 */
	private int analysts;

	@Before
	public void setUp()
	{
		Waits.standIn();
	}

	/**
	 * Inserts one object twice, changing only its keywords and alerts switch between the inserts.
	 */
	private void saveTwoSearches()
	{
		SearchParameters search = new SearchParameters();
		search.setKeywords("engineer");
		search.setLocation("Reading");
		search.setLocationID(2);
		search.setRadius(30);
		search.setJobContractID(1);
		search.setSecurityLevel("DV");
		search.setEnableNotifications(true);
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		engineers = (int) db.insertSearch(search);
		search.setKeywords("analyst");
		search.setEnableNotifications(false);
		analysts = (int) db.insertSearch(search);
		// Reads the engineer search back and inserts it again; insertSearch must return the ID it
		// already has instead of adding a third row.
		assertEquals(engineers, db.insertSearch(db.getSearch(engineers)));
		db.close();
	}

	/**
	 * Passing no view to recycle gives a new row built from the adapter's current data, so a row
	 * read after a delete shows the shortened list.
	 */
	private static View row(ListView list, int position)
	{
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void firstLoadWithoutSearchesOpensANewSearch()
	{
		// With nothing saved, the list opens the form at once with searchid 0, the ID that
		// openForm in SearchFormTest uses for a new search.
		SavedSearches screen = Robolectric.buildActivity(SavedSearches.class).setup().get();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(JobSearch.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("searchid", -1));
	}

	@Test
	public void tappingASavedSearchRunsItWithAllItsCriteria()
	{
		saveTwoSearches();
		SavedSearches screen = Robolectric.buildActivity(SavedSearches.class).setup().get();
		ListView list = screen.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Follows SearchParameters.toString: "engineer", then contract 1 as "Permanent", then
		// "DV", then " in Reading (30 miles)". The empty category is left out.
		assertEquals("engineer, Permanent, DV in Reading (30 miles)", ((TextView) row(list, 0).findViewById(R.id.txtSearchTitle)).getText().toString());
		assertEquals("Alerts Off", ((TextView) row(list, 1).findViewById(R.id.txtAlerts)).getText().toString());

		// A tap skips the form and opens results with the stored criteria as extras.
		shadowOf(list).performItemClick(0);
		Intent results = shadowOf(screen).getNextStartedActivity();
		assertEquals(ResultsMulti.class.getName(), results.getComponent().getClassName());
		assertEquals("engineer", results.getStringExtra("keywords"));
		assertEquals(2, results.getIntExtra("locationID", 0));
		assertEquals(30, results.getIntExtra("radius", 0));
		assertEquals(1, results.getIntExtra("contract", 0));
		assertEquals("DV", results.getStringExtra("sclevel"));
	}

	@Test
	public void rowsEditDeleteAndToggleTheirAlerts()
	{
		saveTwoSearches();
		SavedSearches screen = Robolectric.buildActivity(SavedSearches.class).setup().get();
		ListView list = screen.findViewById(android.R.id.list);

		row(list, 1).findViewById(R.id.btnEdit).performClick();
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(JobSearch.class.getName(), edit.getComponent().getClassName());
		assertEquals(analysts, edit.getIntExtra("searchid", 0));

		// Turns the analyst search's alerts from off to on; the database is read only after
		// Waits.until returns.
		row(list, 1).findViewById(R.id.btnAlerts).performClick();
		Waits.until(() -> true);
		assertTrue(new JobProvider(screen).GetSavedSearch(analysts).getEnableNotifications());

		// The delete empties row 0 from both the list and the database; a lookup of the deleted ID
		// gives back a search whose ID is 0.
		row(list, 0).findViewById(R.id.btnDelete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, new JobProvider(screen).GetSavedSearches().size());
		assertEquals(0, new JobProvider(screen).GetSavedSearch(engineers).getID());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void leavingTheListUploadsTheSearchesWithAlertsOn()
	{
		saveTwoSearches();
		ActivityController<SavedSearches> screen = Robolectric.buildActivity(SavedSearches.class).setup();
		// After the pause and its threads finish, only the engineer search, the one with alerts
		// on, may be returned.
		Waits.andItsThreads(screen::pause);
		assertEquals(List.of(engineers), new JobProvider(screen.get()).CheckForJobNotifications());
	}

	@Test
	public void newButtonAndNewSearchExtraOpenTheSearchForm()
	{
		saveTwoSearches();
		SavedSearches screen = Robolectric.buildActivity(SavedSearches.class).setup().get();
		assertNull(shadowOf(screen).getNextStartedActivity());
		screen.findViewById(R.id.btnNew).performClick();
		assertEquals(JobSearch.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// The "newsearch" extra set to "true" opens the form even though saved searches exist.
		Intent asked = new Intent(screen, SavedSearches.class).putExtra("newsearch", "true");
		SavedSearches again = Robolectric.buildActivity(SavedSearches.class, asked).setup().get();
		assertEquals(JobSearch.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
