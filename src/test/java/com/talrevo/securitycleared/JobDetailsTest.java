/*
 * Drives the job details screen the way a user reaches it. setUp runs an engineer search on the
 * results screen, waits for a first page of 15 rows, taps the first row and keeps the intent that
 * tap started. Each test then copies that intent through open, aimed at one position of its
 * arrays, builds the details activity and waits for its description. The tests cover stepping with
 * next and previous, hidden rows, saving, the apply link, emailing and the callback form. Expected
 * values are read back from the arrays the tapped intent carries rather than hard-coded, except
 * where a fixed job id or title is named.
 */
package com.talrevo.securitycleared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrevo.securitycleared.Provider.JobProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JobDetailsTest
{
	/**
	 * Intent the results screen started on the first tap; its array extras (ids, applylinks,
	 * companies) describe every listed job, and a test may change extras here before calling open.
	 */
	private Intent tapped;

	@Before
	public void setUp()
	{
		Waits.standIn();
		Results results = Robolectric.buildActivity(Results.class, ResultsTest.search(Results.class, "engineer", "", 0, 0, 0, ""))
				.setup().get();
		// Blocks until 15 rows are listed, so 14 is the highest position open can be given.
		ListView list = Waits.listed(results, 15);
		shadowOf(list).performItemClick(0);
		tapped = shadowOf(results).getNextStartedActivity();
	}

	/** The details screen for the job at a position of the tapped list, once its full details are in. */
	private JobDetails open(int position)
	{
		// Copying the tapped intent carries all its array extras over; only the single-job extras
		// are replaced for the chosen position, and a position outside 0 to 14 throws on the array
		// index before any screen is built.
		Intent intent = new Intent(tapped).putExtra("idindex", position).putExtra("id", tapped.getIntArrayExtra("ids")[position])
				.putExtra("applylink", tapped.getStringArrayExtra("applylinks")[position]);
		JobDetails details = Robolectric.buildActivity(JobDetails.class, intent).setup().get();
		TextView description = details.findViewById(R.id.txtDescription);
		// The description is filled only once the job's details arrive, so waiting for its text
		// keeps callers from asserting against an empty screen.
		Waits.until(() -> description.getText().toString().contains("is hiring in"));
		return details;
	}

	/**
	 * Linear search of the ids extra, returning the row position of a job id so tests can name
	 * jobs by id whatever order the search returned; an unlisted id fails the test.
	 */
	private static int position(Intent tapped, int jobID)
	{
		int[] ids = tapped.getIntArrayExtra("ids");
		for (int i = 0; i < ids.length; i++)
			if (ids[i] == jobID)
				return i;
		throw new AssertionError("job " + jobID + " not listed");
	}

	private static void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		// The condition is already true, so the wait returns on its first check; it follows every
		// dialog click here before the caller reads what the click started.
		Waits.until(() -> true);
	}

	@Test
	public void nextAndPreviousStepThroughTheListWithinItsBounds()
	{
		// Position 0 has no previous job, so previous starts disabled while next is enabled.
		JobDetails details = open(0);
		View next = details.findViewById(R.id.btnNext), previous = details.findViewById(R.id.btnPrev);
		TextView company = details.findViewById(R.id.txtCompany);
		String[] companies = tapped.getStringArrayExtra("companies");
		assertEquals(companies[0], company.getText().toString());
		assertFalse(previous.isEnabled());
		assertTrue(next.isEnabled());

		next.performClick();
		// Next swaps the shown job in place, so the wait on the company text confirms the move to
		// position 1.
		Waits.until(() -> company.getText().toString().equals(companies[1]));
		assertTrue(previous.isEnabled());

		previous.performClick();
		Waits.until(() -> company.getText().toString().equals(companies[0]));
		assertFalse(previous.isEnabled());

		// Position 14 is the last of the 15 rows, so next is disabled; clicking it anyway must
		// still leave previous enabled.
		JobDetails last = open(14);
		assertFalse(last.findViewById(R.id.btnNext).isEnabled());
		last.findViewById(R.id.btnNext).performClick();
		assertTrue(last.findViewById(R.id.btnPrev).isEnabled());
	}

	@Test
	public void aRowHiddenForOneJobShowsAgainForTheNext()
	{
		// The second company is read before the first is blanked; the changed array is written
		// back with putExtra together with an empty company extra, so the first job opens with no
		// company.
		String[] companies = tapped.getStringArrayExtra("companies");
		String second = companies[1];
		companies[0] = "";
		tapped.putExtra("companies", companies).putExtra("company", "");
		JobDetails details = open(0);
		TextView company = details.findViewById(R.id.txtCompany);
		// An empty company hides its row; after next, both the value and its label must be visible
		// again for a job that has one.
		assertEquals(View.GONE, company.getVisibility());

		details.findViewById(R.id.btnNext).performClick();
		Waits.until(() -> company.getText().toString().equals(second));
		assertEquals(View.VISIBLE, company.getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.txtCompanyLabel).getVisibility());
	}

	@Test
	public void aJobIsSavedToFavouritesOnce()
	{
		JobDetails details = open(2);
		View save = details.findViewById(R.id.btnSaveJob);
		assertTrue(save.isEnabled());
		// One click disables the button and shows a confirmation dialog.
		save.performClick();
		assertFalse(save.isEnabled());
		assertEquals("Job saved to your Favourites", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		int id = tapped.getIntArrayExtra("ids")[2];
		// A fresh provider reads the same saved store, so the single entry with the position 2 id
		// shows the job was saved once, and reopening it keeps the button disabled.
		assertEquals(1, new JobProvider(details).GetSavedJobs().length);
		assertEquals(id, new JobProvider(details).GetSavedJobs()[0].getID());
		assertFalse(open(2).findViewById(R.id.btnSaveJob).isEnabled());
	}

	@Test
	public void applyOpensTheApplyLinkInABrowser()
	{
		JobDetails details = open(1);
		details.findViewById(R.id.btnApply).performClick();
		Intent browser = shadowOf(details).getNextStartedActivity();
		// The browser intent is a VIEW of the apply page built from the job's id with an android
		// source tag.
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost:8765/pages/apply?job=" + tapped.getIntArrayExtra("ids")[1] + "&source=android",
				browser.getData().toString());
	}

	@Test
	public void emailingAJobOffersMoreJobsOnReturn()
	{
		JobDetails details = open(0);
		details.findViewById(R.id.btnEmailJob).performClick();
		// Emailing first shows a dialog whose neutral button goes on to a chooser started for a
		// result.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);

		Intent chooser = shadowOf(details).getNextStartedActivityForResult().intent;
		// The chooser wraps the actual ACTION_SEND intent, whose text must include the job's link.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(tapped.getStringExtra("link")));

		// Returning RESULT_OK from the chooser prompts for more jobs, and that dialog's neutral
		// button opens the saved searches screen.
		shadowOf(details).receiveResult(chooser, Activity.RESULT_OK, null);
		AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to see more jobs?", shadowOf(more).getMessage().toString());
		click(more, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(SavedSearches.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emailingAfterNextDescribesTheJobOnScreen()
	{
		JobDetails details = open(0);
		TextView title = details.findViewById(R.id.txtTitle);
		details.findViewById(R.id.btnNext).performClick();
		// After next the screen shows position 1, titled Systems Engineer in this data; the email
		// must describe that job, not the one first opened.
		Waits.until(() -> title.getText().toString().equals("Systems Engineer"));
		details.findViewById(R.id.btnEmailJob).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);

		Intent mail = shadowOf(details).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" Job: Systems Engineer"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Job Title:Systems Engineer\nLocation:Leeds"));
	}

	@Test
	public void callbackShowsForAJobWithAnEmailAndSendsAFilledRequest()
	{
		// Job 1016 has no email, so its callback button stays hidden; job 1002 has one and passes
		// it on as jobEmail.
		assertEquals(View.GONE, open(position(tapped, 1016)).findViewById(R.id.btnCallJob).getVisibility());

		JobDetails details = open(position(tapped, 1002));
		View call = details.findViewById(R.id.btnCallJob);
		assertEquals(View.VISIBLE, call.getVisibility());
		call.performClick();
		Intent callback = shadowOf(details).getNextStartedActivity();
		assertEquals("jobs2@example.com", callback.getStringExtra("jobEmail"));

		// The form is built from the very intent the callback button started.
		ApplyComposeEmail form = Robolectric.buildActivity(ApplyComposeEmail.class, callback).setup().get();
		((EditText) form.findViewById(R.id.txtName)).setText("Alice");
		((EditText) form.findViewById(R.id.txtEmail)).setText("alice@example.com");
		((EditText) form.findViewById(R.id.txtTelephone)).setText("01632 960999");
		// With contact preferences still empty, send shows a refusal and starts nothing.
		form.findViewById(R.id.btnSend).performClick();
		assertEquals("Please fill in all fields", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(form).getNextStartedActivity());

		((EditText) form.findViewById(R.id.txtContactPrefs)).setText("Mornings");
		form.findViewById(R.id.btnSend).performClick();
		// With all four fields filled, send shows a dialog whose neutral button starts the mail
		// chooser; the wrapped mail goes only to the job's email, quotes the contact preference
		// and names the job in its subject.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		Intent mail = shadowOf(form).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "jobs2@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Contact Preference: Mornings"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Network Engineer"));
	}
}
