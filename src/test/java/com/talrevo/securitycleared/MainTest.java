/*
 * Checks the home screen: the tabs it builds, how tab and search extras pick or replace a tab, its
 * options menu and logout, and the nav bar other screens share. Each test builds Main under
 * Robolectric, reads tab specs through ShadowTabHost and started intents through the activity
 * shadow. Later intents are delivered with newIntent to see which tab becomes current. The
 * assertions fix tab indexes 0, 2 and 3 as the search, advice and contact tabs.
 */
package com.talrevo.securitycleared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.widget.TabHost;
import android.widget.TextView;

import com.talrevo.securitycleared.Provider.MyJobGroupProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
	@Before
	public void setUp()
	{
		Waits.standIn();
	}

	@Test
	public void homeScreenBuildsTheConfiguredTabs()
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		TabHost host = main.getTabHost();
		ShadowTabHost tabs = shadowOf(host);

		// Each tab's content is an intent naming its screen, found by tag rather than by index.
		assertEquals(SavedSearches.class.getName(), shadowOf(tabs.getSpecByTag("search")).getContentAsIntent().getComponent().getClassName());
		assertEquals(FavouriteJobs.class.getName(), shadowOf(tabs.getSpecByTag("favourites")).getContentAsIntent().getComponent().getClassName());
		assertEquals(AdviceDetail.class.getName(), shadowOf(tabs.getSpecByTag("advice")).getContentAsIntent().getComponent().getClassName());
		assertEquals(Contact.class.getName(), shadowOf(tabs.getSpecByTag("contact")).getContentAsIntent().getComponent().getClassName());
		assertEquals(4, host.getTabWidget().getChildCount());
		// The second tab widget is labelled Saved Jobs although its spec is tagged favourites.
		assertEquals("Saved Jobs", ((TextView) host.getTabWidget().getChildAt(1).findViewById(R.id.tabLayoutText1)).getText().toString());
		assertEquals(0, host.getCurrentTab());
		// Creating the home screen also starts the job notify service.
		assertEquals(ServiceJobNotify.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void tabExtraSwitchesTabAndPerformSearchPutsResultsFirst()
	{
		Intent advice = new Intent(RuntimeEnvironment.getApplication(), Main.class).putExtra("tab", "advice");
		ActivityController<Main> home = Robolectric.buildActivity(Main.class, advice).setup();
		// A tab extra picks the opening tab, advice being index 2.
		assertEquals(2, home.get().getTabHost().getCurrentTab());
		// A later intent with another tab extra switches the running screen, here to contact at
		// index 3.
		home.newIntent(new Intent(advice).putExtra("tab", "contact")).resume();
		assertEquals(3, home.get().getTabHost().getCurrentTab());
		assertEquals("Contact", ((TextView) home.get().getTabHost().getTabWidget().getChildAt(3).findViewById(R.id.tabLayoutText1)).getText().toString());

		// With the performSearch command, the search tab's content becomes the results screen, and
		// the search extras such as sclevel pass through unchanged.
		Intent search = ResultsTest.search(Main.class, "engineer", "", 0, 0, 0, "SC");
		Main main = Robolectric.buildActivity(Main.class, search).setup().get();
		Intent first = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("search")).getContentAsIntent();
		assertEquals(Results.class.getName(), first.getComponent().getClassName());
		assertEquals("SC", first.getStringExtra("sclevel"));
	}

	@Test
	public void eachHomeScreenSwitchesItsOwnTabs()
	{
		// Two home screens are built and the second destroyed; the first, given a new intent on
		// restart, must still switch its own TabHost, not one held from the screen built last.
		ActivityController<Main> first = Robolectric.buildActivity(Main.class).setup().pause().stop();
		Robolectric.buildActivity(Main.class).setup().pause().stop().destroy();
		first.newIntent(new Intent(RuntimeEnvironment.getApplication(), Main.class).putExtra("tab", "advice")).restart().resume();
		assertEquals(2, first.get().getTabHost().getCurrentTab());
	}

	@Test
	public void recentSearchesGoesBackToTheSearchesTab()
	{
		Intent contact = new Intent(RuntimeEnvironment.getApplication(), Main.class).putExtra("tab", "contact");
		ActivityController<Main> home = Robolectric.buildActivity(Main.class, contact).setup();
		// The recent searches item's intent, delivered to a screen on the contact tab, returns it
		// to tab 0.
		home.newIntent(shadowOf(home.get()).getOptionsMenu().findItem(R.id.menu_recent_searches).getIntent()).resume();
		assertEquals(0, home.get().getTabHost().getCurrentTab());
	}

	@Test
	public void stoppingTheHomeScreenLogsOut()
	{
		// A provider logs in first; building the home screen and stopping it must leave that
		// shared login state logged out.
		MyJobGroupProvider account = new MyJobGroupProvider(RuntimeEnvironment.getApplication());
		assertTrue(account.logIn("alice@example.com", "secret1"));
		Robolectric.buildActivity(Main.class).setup().pause().stop();
		assertFalse(account.isLoggedIn());
	}

	@Test
	public void menuItemsOpenTheirTabsAndLogoutSaysSo()
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Menu menu = shadowOf(main).getOptionsMenu();
		// New search starts JobSearch with searchid 0, while the tab items carry their target tab
		// in a tab extra.
		assertEquals(JobSearch.class.getName(), menu.findItem(R.id.menu_new_search).getIntent().getComponent().getClassName());
		assertEquals(0, menu.findItem(R.id.menu_new_search).getIntent().getIntExtra("searchid", -1));
		assertEquals(Main.class.getName(), menu.findItem(R.id.menu_recent_searches).getIntent().getComponent().getClassName());
		assertEquals("saved_jobs", menu.findItem(R.id.menu_saved_jobs).getIntent().getStringExtra("tab"));
		assertEquals("advice", menu.findItem(R.id.menu_advice).getIntent().getStringExtra("tab"));
		assertEquals("contact", menu.findItem(R.id.menu_contact).getIntent().getStringExtra("tab"));
		assertTrue(menu.findItem(R.id.menu_contact).isVisible());

		MyJobGroupProvider account = new MyJobGroupProvider(main);
		assertTrue(account.logIn("alice@example.com", "secret1"));
		// Logout through the menu ends the session the separate provider opened and confirms it in
		// a dialog.
		menu.performIdentifierAction(R.id.menu_logout, 0);
		assertFalse(account.isLoggedIn());
		AlertDialog said = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Logged out", shadowOf(said).getMessage().toString());
	}

	@Test
	public void navBarButtonsOpenTheirScreensAndMarkTheCurrentOne()
	{
		About about = Robolectric.buildActivity(About.class).setup().get();
		// A screen marks its own nav item by colouring its text white, so About's item is white
		// and the others are not.
		assertEquals(Color.WHITE, ((TextView) about.findViewById(R.id.txtMenu5)).getCurrentTextColor());
		assertFalse(Color.WHITE == ((TextView) about.findViewById(R.id.txtMenu3)).getCurrentTextColor());
		assertEquals("Favourites", ((TextView) about.findViewById(R.id.txtMenu4)).getText().toString());

		// Buttons and screens pair by index, and the last two buttons both open About.
		int[] buttons = { R.id.llMenu2, R.id.llMenu3, R.id.llMenu4, R.id.llMenu5, R.id.llMenu6 };
		Class<?>[] screens = { Main.class, SavedSearches.class, FavouriteJobs.class, About.class, About.class };
		for (int i = 0; i < buttons.length; i++)
		{
			about.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		}

		Results results = Robolectric.buildActivity(Results.class, ResultsTest.search(Results.class, "", "", 0, 0, 0, "")).setup().get();
		// Results and favourites mark their own nav items the same way.
		assertEquals(Color.WHITE, ((TextView) results.findViewById(R.id.txtMenu3)).getCurrentTextColor());
		FavouriteJobs saved = Robolectric.buildActivity(FavouriteJobs.class).setup().get();
		assertEquals(Color.WHITE, ((TextView) saved.findViewById(R.id.txtMenu4)).getCurrentTextColor());
	}
}
