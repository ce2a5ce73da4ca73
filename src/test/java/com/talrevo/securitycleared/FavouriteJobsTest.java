/*
 * Robolectric tests for the saved jobs screen: listing, opening, deleting, removing all, a
 * location filter and the new-search button. Before each test three jobs are saved, two of them in
 * Bath, so the counts and positions below follow from that.
 */
package com.talrevo.securitycleared;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrevo.securitycleared.Provider.JobProvider;
import com.talrevo.securitycleared.Provider.JobResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavouriteJobsTest
{
	@Before
	public void saveThreeJobs()
	{
		JobProvider provider = new JobProvider(RuntimeEnvironment.getApplication());
		// Each row holds an id, a title and a location; the id also goes into the job link and the
		// apply link.
		String[][] jobs = { { "1001", "Java Developer", "London" }, { "1002", "Network Engineer", "Bath" }, { "1034", "Systems Engineer", "Bath" } };
		for (String[] j : jobs)
		{
			JobResult job = new JobResult(Integer.parseInt(j[0]), "http://localhost:8765/pages/job?id=" + j[0], j[1], j[2],
					"£40,000 - £50,000 per annum", "A summary", "SC", "", "http://localhost:8765/pages/apply?job=" + j[0]);
			job.setContract("1");
			// Each job is saved twice, yet the screen lists three rows, so saving a job with an id
			// already stored adds no second entry.
			provider.SaveJob(job);
			provider.SaveJob(job);
		}
	}

	/**
	 * Asserts the row count before returning the list, so every call is also a check.
	 */
	private static ListView list(FavouriteJobs screen, int count)
	{
		ListView list = screen.findViewById(android.R.id.list);
		assertEquals(count, list.getAdapter().getCount());
		return list;
	}

	@Test
	public void savedJobsListOpensDeletesAndRemovesAll()
	{
		FavouriteJobs screen = Robolectric.buildActivity(FavouriteJobs.class).setup().get();
		ListView list = list(screen, 3);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Network Engineer", ((TextView) row.findViewById(R.id.txtFavouriteJobTitle)).getText().toString());

		// A row click opens JobDetails with the saved job's id and contract.
		shadowOf(list).performItemClick(1);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(JobDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(1002, details.getIntExtra("id", 0));
		assertEquals("1", details.getStringExtra("contract"));

		// The delete button is part of each row; row 1's removes job 1002, leaving job 1034 at
		// position 1 and two jobs stored.
		row.findViewById(R.id.btnDeleteFavouriteJob).performClick();
		assertEquals("Systems Engineer", list(screen, 2).getAdapter().getItem(1).toString());
		assertEquals(2, new JobProvider(screen).GetSavedJobs().length);

		// Remove all empties both the list on screen and the stored jobs.
		screen.findViewById(R.id.btnRemoveAllFavouriteJobs).performClick();
		list(screen, 0);
		assertEquals(0, new JobProvider(screen).GetSavedJobs().length);
	}

	@Test
	public void aJobSavedWithoutACategoryOrContractIsListedToo()
	{
		// A job with empty salary, category and contract still becomes the fourth row.
		JobResult job = new JobResult(1040, "http://localhost:8765/pages/job?id=1040", "Python Developer", "Leeds", "", "A summary", "SC", "",
				"http://localhost:8765/pages/apply?job=1040");
		job.setCategory("");
		job.setContract("");
		new JobProvider(RuntimeEnvironment.getApplication()).SaveJob(job);
		FavouriteJobs screen = Robolectric.buildActivity(FavouriteJobs.class).setup().get();
		assertEquals("Python Developer", list(screen, 4).getAdapter().getItem(3).toString());
	}

	@Test
	public void locationFilterShowsTheTownsJobsUntilRemoved()
	{
		// The filterlocation extra keeps only that town's jobs and writes the town into the
		// heading.
		Intent filtered = new Intent(RuntimeEnvironment.getApplication(), FavouriteJobs.class).putExtra("filterlocation", "Bath");
		FavouriteJobs screen = Robolectric.buildActivity(FavouriteJobs.class, filtered).setup().get();
		list(screen, 2);
		assertEquals("Saved jobs in Bath", ((TextView) screen.findViewById(R.id.txtFilter)).getText().toString());

		shadowOf(list(screen, 2)).performItemClick(1);
		// Positions follow the filtered list, so row 1 is now job 1034 rather than 1002.
		assertEquals(1034, shadowOf(screen).getNextStartedActivity().getIntExtra("id", 0));

		// Removing the filter lists all three jobs again and hides its own button.
		screen.findViewById(R.id.btnRemoveFilter).performClick();
		list(screen, 3);
		assertEquals(View.GONE, screen.findViewById(R.id.btnRemoveFilter).getVisibility());
	}

	@Test
	public void newSearchOpensSavedSearchesForANewOne()
	{
		FavouriteJobs screen = Robolectric.buildActivity(FavouriteJobs.class).setup().get();
		screen.findViewById(R.id.btnNewSearch).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SavedSearches.class.getName(), next.getComponent().getClassName());
		// The newsearch extra is the string "true", not a boolean.
		assertEquals("true", next.getStringExtra("newsearch"));
	}
}
