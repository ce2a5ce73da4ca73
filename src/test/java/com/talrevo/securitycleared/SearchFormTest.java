/*
 * Robolectric tests of the search form, JobSearch, and of the town check, LocationSelect, which
 * the form starts for a result. Form tests open JobSearch with a searchid extra, wait for its
 * category and level spinners to load, and set its widgets directly. They then either pause it,
 * which saves the search, or press Search, which runs the town check before ResultsMulti opens.
 * Saved searches are read back through JobProvider; searches that are run are checked through the
 * extras of the intent that was started.
 */
package com.talrevo.securitycleared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrevo.securitycleared.Provider.JobProvider;
import com.talrevo.securitycleared.Provider.SearchParameters;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchFormTest
{
	@Before
	public void setUp()
	{
		Waits.standIn();
	}

	/**
	 * searchID 0 opens a new search and any other value opens that saved search. Each spinner's
	 * first item is there from the start ("All" for levels), so a count above one means its list
	 * has arrived.
	 */
	private static ActivityController<JobSearch> openForm(int searchID)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobSearch.class).putExtra("searchid", searchID);
		ActivityController<JobSearch> form = Robolectric.buildActivity(JobSearch.class, intent).setup();
		Spinner categories = form.get().findViewById(R.id.spKeywords);
		Spinner levels = form.get().findViewById(R.id.spSCLevels);
		Waits.until(() -> categories.getCount() > 1 && levels.getCount() > 1);
		return form;
	}

	/**
	 * Every matching item is selected in turn, so the last match wins. The assertion fails here if
	 * the item is absent, rather than in a later check.
	 */
	private static void select(Spinner spinner, String item)
	{
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).equals(item))
				spinner.setSelection(i);
		assertEquals(item, spinner.getSelectedItem());
	}

	/** Fills the form as a user would: engineer jobs in Engineering, Reading within 30 miles, 30-40k, permanent, DV. */
	private static void fill(JobSearch form)
	{
		((EditText) form.findViewById(R.id.txtKeywords)).setText("engineer");
		select(form.findViewById(R.id.spKeywords), "Engineering");
		((EditText) form.findViewById(R.id.txtLocation)).setText("Reading");
		((SeekBar) form.findViewById(R.id.sbRadius)).setProgress(30);
		((SeekBar) form.findViewById(R.id.sbSalary)).setProgress(55);
		((RadioGroup) form.findViewById(R.id.rgJobContract)).check(R.id.scbOptionPerm);
		select(form.findViewById(R.id.spSCLevels), "DV");
	}

	/**
	 * A pause alone saves the form. Contract choice scbOptionPerm is stored as 1, the salary bar
	 * at 55 gives the band "£30k - £40k" (30 and 40), and a new search is saved with alerts on.
	 */
	@Test
	public void leavingANewSearchSavesAllItsCriteria()
	{
		ActivityController<JobSearch> form = openForm(0);
		assertEquals("All", ((Spinner) form.get().findViewById(R.id.spSCLevels)).getItemAtPosition(0));
		fill(form.get());
		assertEquals("£30k - £40k", ((TextView) form.get().findViewById(R.id.tvSalary)).getText().toString());
		form.pause();

		ArrayList<SearchParameters> saved = new JobProvider(form.get()).GetSavedSearches();
		assertEquals(1, saved.size());
		SearchParameters search = saved.get(0);
		assertEquals("engineer", search.getKeywords());
		assertEquals("Engineering", search.getCategory());
		assertEquals("Reading", search.getLocation());
		assertEquals(30, search.getRadius());
		assertEquals(30, search.getMinSalaryK());
		assertEquals(40, search.getMaxSalaryK());
		assertEquals(1, search.getJobContractID());
		assertEquals("DV", search.getSecurityLevel());
		assertTrue(search.getEnableNotifications());
	}

	/**
	 * Destroying the first form leaves one saved row. Reopening it by ID must restore its level
	 * and contract, and the edit must update that row instead of adding a second one.
	 */
	@Test
	public void editingASearchKeepsItsLevelAndContractAndUpdatesTheRow()
	{
		ActivityController<JobSearch> form = openForm(0);
		fill(form.get());
		form.pause().stop().destroy();
		int id = new JobProvider(form.get()).GetSavedSearches().get(0).getID();

		ActivityController<JobSearch> edit = openForm(id);
		assertEquals("Edit Search", ((TextView) edit.get().findViewById(R.id.txtPopup)).getText().toString());
		assertEquals("DV", ((Spinner) edit.get().findViewById(R.id.spSCLevels)).getSelectedItem());
		assertEquals(R.id.scbOptionPerm, ((RadioGroup) edit.get().findViewById(R.id.rgJobContract)).getCheckedRadioButtonId());
		((EditText) edit.get().findViewById(R.id.txtKeywords)).setText("network engineer");
		((SeekBar) edit.get().findViewById(R.id.sbRadius)).setProgress(100);
		edit.pause();

		ArrayList<SearchParameters> saved = new JobProvider(edit.get()).GetSavedSearches();
		assertEquals(1, saved.size());
		assertEquals("network engineer", saved.get(0).getKeywords());
		assertEquals("DV", saved.get(0).getSecurityLevel());
		// The radius bar at 100 is stored as radius 0.
		assertEquals(0, saved.get(0).getRadius());
	}

	/**
	 * The stored radius 0 must reopen as the bar at 100, labelled "National", not as a radius of
	 * zero miles.
	 */
	@Test
	public void aNationalSearchReopensAsNational()
	{
		ActivityController<JobSearch> form = openForm(0);
		fill(form.get());
		((SeekBar) form.get().findViewById(R.id.sbRadius)).setProgress(100);
		form.pause().stop().destroy();
		int id = new JobProvider(form.get()).GetSavedSearches().get(0).getID();

		JobSearch edit = openForm(id).get();
		assertEquals(100, ((SeekBar) edit.findViewById(R.id.sbRadius)).getProgress());
		assertEquals("National", ((TextView) edit.findViewById(R.id.tvMiles)).getText().toString());
	}

	/**
	 * Search first asks LocationSelect about the typed town. Only once the check returns Reading's
	 * ID 2 are results opened, and they must carry every criterion that fill set.
	 */
	@Test
	public void searchChecksANewTownThenOpensResultsWithEveryCriterion()
	{
		JobSearch form = openForm(0).get();
		fill(form);
		form.findViewById(R.id.btnSearch).performClick();

		ShadowActivity shadow = shadowOf(form);
		ShadowActivity.IntentForResult check = shadow.getNextStartedActivityForResult();
		assertEquals(LocationSelect.class.getName(), check.intent.getComponent().getClassName());
		assertEquals("Reading", check.intent.getStringExtra("locationtext"));

		Intent picked = new Intent().putExtra("locationtext", "Reading").putExtra("locationid", 2);
		shadow.receiveResult(check.intent, Activity.RESULT_OK, picked);

		Intent results = shadow.getNextStartedActivity();
		assertEquals(ResultsMulti.class.getName(), results.getComponent().getClassName());
		assertEquals("engineer", results.getStringExtra("keywords"));
		assertEquals("Engineering", results.getStringExtra("category"));
		assertEquals(2, results.getIntExtra("locationID", 0));
		assertEquals(30, results.getIntExtra("radius", 0));
		assertEquals(30, results.getIntExtra("minSalary", 0));
		assertEquals(1, results.getIntExtra("contract", 0));
		assertEquals("DV", results.getStringExtra("sclevel"));
	}

	/**
	 * After Reading is accepted the town is changed to Leeds. That check is then cancelled across
	 * a pause and resume.
	 */
	@Test
	public void aTownChangedBeforeAPauseIsCheckedBeforeTheSearch()
	{
		ActivityController<JobSearch> controller = openForm(0);
		JobSearch form = controller.get();
		fill(form);
		form.findViewById(R.id.btnSearch).performClick();
		ShadowActivity shadow = shadowOf(form);
		Intent check = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(check, Activity.RESULT_OK, new Intent().putExtra("locationtext", "Reading").putExtra("locationid", 2));
		assertEquals(2, shadow.getNextStartedActivity().getIntExtra("locationID", 0));

		((EditText) form.findViewById(R.id.txtLocation)).setText("Leeds");
		form.findViewById(R.id.btnSearch).performClick();
		check = shadow.getNextStartedActivityForResult().intent;
		controller.pause();
		shadow.receiveResult(check, Activity.RESULT_CANCELED, null);
		controller.resume();
		form.findViewById(R.id.btnSearch).performClick();
		// The next search must check "Leeds" again rather than go straight to results with
		// Reading's ID.
		assertEquals("Leeds", shadow.getNextStartedActivityForResult().intent.getStringExtra("locationtext"));
	}

	/**
	 * Pauses before openForm's wait for the spinners, so the category list may not have arrived
	 * yet; the saved category must then be "".
	 */
	@Test
	public void leavingBeforeTheCategoriesArriveSavesNoCategory()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobSearch.class).putExtra("searchid", 0);
		ActivityController<JobSearch> form = Robolectric.buildActivity(JobSearch.class, intent).create().start().resume();
		((EditText) form.get().findViewById(R.id.txtKeywords)).setText("analyst");
		form.pause();
		assertEquals("", new JobProvider(form.get()).GetSavedSearches().get(0).getCategory());
	}

	/**
	 * Ticking "any location" disables the town box. Search must then go straight to results with
	 * no town, even though "Reading" was typed. The spinners left at their first items give "" for
	 * the category and the level.
	 */
	@Test
	public void anyLocationSearchesNationallyWithoutATownCheck()
	{
		JobSearch form = openForm(0).get();
		((EditText) form.findViewById(R.id.txtLocation)).setText("Reading");
		form.findViewById(R.id.chkAnyLocation).performClick();
		assertFalse(form.findViewById(R.id.txtLocation).isEnabled());
		form.findViewById(R.id.btnSearch).performClick();

		Intent results = shadowOf(form).getNextStartedActivity();
		assertEquals(ResultsMulti.class.getName(), results.getComponent().getClassName());
		assertEquals("", results.getStringExtra("locationText"));
		assertEquals("", results.getStringExtra("category"));
		assertEquals("", results.getStringExtra("sclevel"));
	}

	/**
	 * First case: there is no last known location, so the refresh icon shows until a fix is
	 * simulated on every provider; the fix must fill in "Bath" and hide the icon. Second case: a
	 * last known location is set on both providers, and it must fill in "Reading" without a new
	 * fix.
	 */
	@Test
	public void findMyTownFillsTheNearestTownFromTheLastOrTheNextFix()
	{
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(51.38);
		here.setLongitude(-2.36);
		JobSearch waiting = openForm(0).get();
		LocationManager locations = (LocationManager) waiting.getSystemService(Context.LOCATION_SERVICE);
		waiting.findViewById(R.id.btnGetLocation).performClick();
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.ivRefresh).getVisibility());
		// The next fix, from whichever provider the form listens to.
		for (String provider : locations.getAllProviders())
			shadowOf(locations).simulateLocation(provider, here);
		EditText town = waiting.findViewById(R.id.txtLocation);
		Waits.until(() -> town.getText().toString().equals("Bath"));
		assertEquals(View.GONE, waiting.findViewById(R.id.ivRefresh).getVisibility());

		JobSearch form = openForm(0).get();
		here.setLatitude(51.45);
		here.setLongitude(-0.98);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		form.findViewById(R.id.btnGetLocation).performClick();
		EditText reading = form.findViewById(R.id.txtLocation);
		Waits.until(() -> reading.getText().toString().equals("Reading"));
	}

	private static ActivityController<LocationSelect> checkTown(String text)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationSelect.class).putExtra("locationtext", text);
		return Robolectric.buildActivity(LocationSelect.class, intent).setup();
	}

	/**
	 * The lower-case "bath" must match Bath (ID 6) exactly, so the check finishes by itself with
	 * RESULT_OK and no list.
	 */
	@Test
	public void townCheckReturnsAnExactTownAtOnce()
	{
		LocationSelect select = checkTown("bath").get();
		Waits.until(select::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals("Bath", shadowOf(select).getResultIntent().getStringExtra("locationtext"));
		assertEquals(6, shadowOf(select).getResultIntent().getIntExtra("locationid", 0));
	}

	/**
	 * "Br" lists three towns. A row's label may add a county, as with item 0, while the result
	 * carries the bare name and ID of the tapped row (item 2, Bristol, 5).
	 */
	@Test
	public void townCheckListsSeveralTownsToPickFrom()
	{
		LocationSelect select = checkTown("Br").get();
		ListView towns = select.findViewById(R.id.lvLocations);
		Waits.until(() -> towns.getAdapter() != null);
		assertEquals(3, towns.getAdapter().getCount());
		assertEquals("Bracknell (Berkshire)", towns.getAdapter().getItem(0).toString());

		shadowOf(towns).performItemClick(2);
		assertTrue(select.isFinishing());
		assertEquals("Bristol", shadowOf(select).getResultIntent().getStringExtra("locationtext"));
		assertEquals(5, shadowOf(select).getResultIntent().getIntExtra("locationid", 0));
	}

	/**
	 * The progress dialog must go away both when the check is given an empty name and when the
	 * screen is destroyed right after create, before any result arrives.
	 */
	@Test
	public void townCheckWithNoNameOrLeftEarlyKeepsNoDialog()
	{
		checkTown("");
		ProgressDialog checking = (ProgressDialog) ShadowDialog.getLatestDialog();
		Waits.until(() -> !checking.isShowing());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationSelect.class).putExtra("locationtext", "Br");
		ActivityController<LocationSelect> left = Robolectric.buildActivity(LocationSelect.class, intent).create();
		ProgressDialog pending = (ProgressDialog) ShadowDialog.getLatestDialog();
		left.destroy();
		assertFalse(pending.isShowing());
	}

	/**
	 * With no match the screen stays open and shows the message instead of returning a result.
	 */
	@Test
	public void townCheckSaysWhenNoTownMatches()
	{
		LocationSelect select = checkTown("Zzz").get();
		TextView message = select.findViewById(R.id.txtMessage);
		Waits.until(() -> message.getText().toString().equals("No towns found matching Zzz"));
		assertFalse(select.isFinishing());
	}

	@Test
	public void theFormsLabelsStandApartFromTheWindowTheyAreDrawnOn()
	{
		JobSearch form = openForm(0).get();
		int background = ((ColorDrawable) form.getWindow().getDecorView().getBackground()).getColor();
		int label = ((TextView) form.findViewById(R.id.tvCategories)).getCurrentTextColor();
		// Color.luminance gives 0 to 1; the label and the window background behind it must differ
		// by more than half that range.
		assertTrue(Math.abs(Color.luminance(label) - Color.luminance(background)) > 0.5f);
	}
}
