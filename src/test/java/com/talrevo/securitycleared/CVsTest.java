/*
 * Robolectric tests for the CV screens. A file that another app shares through a content URI is
 * copied into the app's files folder, and an existing file is overwritten only after the user
 * agrees. The Apply screen refuses to apply until a CV is picked, then starts a mail carrying that
 * CV. SharedFiles answers the name query for each shared URI, the shadow content resolver supplies
 * the bytes, and setUp registers both before every test.
 */
package com.talrevo.securitycleared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.ListView;
import android.widget.TextView;

import com.talrevo.securitycleared.Provider.JobProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CVsTest
{
	/** Another app's files, as a content: URI hands them over: a name and the bytes. */
	public static class SharedFiles extends ContentProvider
	{
		@Override
		public boolean onCreate() { return true; }

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort)
		{
			// The cursor has one row holding only the display name, taken from the URI's last
			// segment, so the copy is expected under the file name that ends the URI.
			MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			cursor.addRow(new Object[] { uri.getLastPathSegment() });
			return cursor;
		}

		/**
		 * Every URI reports text/plain, the PDF included, because the test intents set their own
		 * MIME type.
		 */
		@Override
		public String getType(Uri uri) { return "text/plain"; }

		/**
		 * Nothing is written through this stub: insert returns null, and delete and update report
		 * zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }

		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * The authority matches the one setUp registers SharedFiles under, so name queries on these
	 * URIs reach that stub.
	 */
	private static final Uri CV = Uri.parse("content://shared.files/docs/alice-cv.txt");
	private static final Uri PDF = Uri.parse("content://shared.files/docs/alice-cv.pdf");
	/**
	 * These bytes are checked byte for byte after copying, and are also written to disk as a saved
	 * CV whose size the mail attachment must report.
	 */
	private static final byte[] PDF_BYTES = { '%', 'P', 'D', 'F', '\r', '\n', (byte) 0xE2, (byte) 0xE3, 0, (byte) 0xFF, '\n' };
	/**
	 * The CV supplier reads this field each time a stream opens, so whatever it holds when a
	 * screen opens is what that screen copies.
	 */
	private byte[] contents;

	@Before
	public void setUp()
	{
		Robolectric.setupContentProvider(SharedFiles.class, "shared.files");
		// Each opening of CV gets a new stream over the current contents rather than one shared,
		// already-read stream.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStreamSupplier(CV, () -> new ByteArrayInputStream(contents));
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStreamSupplier(PDF, () -> new ByteArrayInputStream(PDF_BYTES));
	}

	private static UserCVs open(Intent intent)
	{
		UserCVs screen = Robolectric.buildActivity(UserCVs.class, intent).setup().get();
		Waits.until(() -> true);
		return screen;
	}

	@Test
	public void aSharedFileIsCopiedInAndOverwritingAsksFirst() throws Exception
	{
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(CV, "text/plain");
		// The manifest must route a view intent for this URI and type, limited to this package, to
		// UserCVs.
		assertEquals(UserCVs.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(new Intent(view).setPackage("com.talrevo.securitycleared"), 0).activityInfo.name);

		contents = "Alice\r\nSC cleared\n".getBytes();
		// On the first opening no file of that name exists, so the bytes are copied unchanged (the
		// \r\n included), a new-CV message shows and the list has one row.
		UserCVs screen = open(view);
		File copy = new File(screen.getFilesDir(), "alice-cv.txt");
		assertArrayEquals(contents, Files.readAllBytes(copy.toPath()));
		assertEquals("New CV added!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, ((ListView) screen.findViewById(R.id.lvCVs)).getAdapter().getCount());

		contents = "Alice, DV cleared".getBytes();
		// On the second opening, with other bytes, the name is already taken, so the screen asks
		// first and the old bytes stay on disk until the user answers.
		screen = open(view);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A CV with this name already exists. Overwrite?", shadowOf(ask).getMessage().toString());
		assertEquals("Alice\r\nSC cleared\n", new String(Files.readAllBytes(copy.toPath())));
		// The neutral button confirms the overwrite: the file then holds the new bytes, and the
		// saved list names it once, not twice.
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Waits.until(() -> true);
		assertArrayEquals(contents, Files.readAllBytes(copy.toPath()));
		assertEquals(List.of("alice-cv.txt"), new JobProvider(screen).getSavedCVs());

		screen = open(new Intent(Intent.ACTION_VIEW).setDataAndType(PDF, "application/pdf"));
		assertArrayEquals(PDF_BYTES, Files.readAllBytes(new File(screen.getFilesDir(), "alice-cv.pdf").toPath()));
	}

	@Test
	public void applyNeedsACvThenMailsItToTheJob() throws Exception
	{
		// Only second.txt is written to disk; first.txt exists only as a name in the saved list.
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "second.txt").toPath(), PDF_BYTES);
		ArrayList<String> cvs = new ArrayList<>(List.of("first.txt", "second.txt"));
		new JobProvider(RuntimeEnvironment.getApplication()).saveCVs(cvs);
		Intent job = new Intent(RuntimeEnvironment.getApplication(), Apply.class).putExtra("title", "Test Engineer")
				.putExtra("link", "http://localhost:8765/pages/job?id=1007").putExtra("location", "Bournemouth")
				.putExtra("summary", "Plan and run system tests").putExtra("email", "jobs1@example.com");
		Apply apply = Robolectric.buildActivity(Apply.class, job).setup().get();

		apply.findViewById(R.id.btnApply).performClick();
		assertEquals("You have not selected a CV", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		apply.findViewById(R.id.btnSelectCV).performClick();
		// Select CV starts UserCVs for a result, and opening that same intent gives the list its
		// "Select CV" heading.
		Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
		UserCVs list = open(pick);
		assertEquals("Select CV", ((TextView) list.findViewById(R.id.txtHeading)).getText().toString());
		// Row 1 is second.txt, following the saved order. The click sets RESULT_OK, and the test
		// hands that result back to Apply itself with receiveResult.
		shadowOf((ListView) list.findViewById(R.id.lvCVs)).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("second.txt", ((TextView) apply.findViewById(R.id.txtCVFilename)).getText().toString());

		apply.findViewById(R.id.btnApply).performClick();
		// The started intent wraps the mail intent in EXTRA_INTENT, so the mail is read from
		// there.
		Intent mail = shadowOf(apply).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "jobs1@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The attachment is a content URI with read permission granted. Querying it gives the CV's
		// name and a size equal to the bytes written to second.txt.
		Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", attached.getScheme());
		assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (Cursor cv = apply.getContentResolver().query(attached, null, null, null, null))
		{
			cv.moveToFirst();
			assertEquals("second.txt", cv.getString(cv.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(PDF_BYTES.length, cv.getLong(cv.getColumnIndex(OpenableColumns.SIZE)));
		}
		// The subject joins "Job Application:" and the job title with no space between them.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Job Application:Test Engineer"));
	}
}
