package com.talrevo.securitycleared;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

		assertEquals(SavedSearches.class.getName(), shadowOf(tabs.getSpecByTag("search")).getContentAsIntent().getComponent().getClassName());
		assertEquals(FavouriteJobs.class.getName(), shadowOf(tabs.getSpecByTag("favourites")).getContentAsIntent().getComponent().getClassName());
		assertEquals(AdviceDetail.class.getName(), shadowOf(tabs.getSpecByTag("advice")).getContentAsIntent().getComponent().getClassName());
		assertEquals(Contact.class.getName(), shadowOf(tabs.getSpecByTag("contact")).getContentAsIntent().getComponent().getClassName());
		assertEquals(4, host.getTabWidget().getChildCount());
		assertEquals("Saved Jobs", ((TextView) host.getTabWidget().getChildAt(1).findViewById(R.id.tabLayoutText1)).getText().toString());
		assertEquals(0, host.getCurrentTab());
		assertEquals(ServiceJobNotify.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
	}
}
