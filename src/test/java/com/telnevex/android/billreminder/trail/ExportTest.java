/*
 * Checks the export screen. Choosing CSV or HTML from its grid asks the system document picker for
 * a file, and the picked document then receives the bills written in that format. The export
 * helper stands in for the picker. It captures the create-document intent, points a provider at a
 * temporary file, and returns a content URI under that provider as the picker's result. Bills are
 * dated relative to today, so bill builds the expected date strings from the same Calendar.
 */
package com.telnevex.android.billreminder.trail;

import static com.telnevex.android.billreminder.trail.add.AddEventTest.insert;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import java.io.FileNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Inserts a bill offset days from today. The notes contain a comma to exercise quoting.
	 * Returns the date in the day - month - year form the export writes, with Calendar's
	 * zero-based month raised by one; for example 5 March gives 5 - 3 - year.
	 */
	private String bill(String title, int offset, int type, int status, long cat, String amount, int priority) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		insert(Event.CONTENT_URI, Event.TITLE, title,
				Event.EVENT_DATE, new DateSerializer(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0).getSerializedDate(),
				Event.TYPE, type, Event.STATUS, status, Event.CATEGORY_ID, cat, Event.AMOUNT, amount, Event.PRIORITY_ID, priority,
				Event.DESCRIPTION, title + " notes, 1");
		return c.get(Calendar.DATE) + " - " + (c.get(Calendar.MONTH) + 1) + " - " + c.get(Calendar.YEAR);
	}

	/**
	 * cell picks the format (0 CSV, 1 HTML); type and name are the MIME type and the suggested
	 * file name the picker must receive.
	 */
	private String export(int cell, String type, String name) throws Exception {
		Export screen = Robolectric.buildActivity(Export.class).setup().get();
		GridView grid = screen.findViewById(R.id.gridview);
		grid.performItemClick(null, cell, cell);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
		assertEquals(type, pick.getType());
		assertEquals(name, pick.getStringExtra(Intent.EXTRA_TITLE));
		File file = File.createTempFile("export", ".out");
		Robolectric.buildContentProvider(Picked.class).create("picked").get().file = file;
		// Delivering RESULT_OK with that URI makes the screen write the export and show Saved.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/doc")));
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** The document the picker returns. */
	public static class Picked extends ContentProvider {
		/**
		 * Assigned by the test before a result is delivered; openFile opens whatever file this
		 * holds.
		 */
		File file;
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the file in the mode the caller asked for, parsed from its string form.
			return new ParcelFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))) {
				// Robolectric's descriptor release needs java.io opened on JDK 17; the picked document skips it
				@Override public void close() {}
			};
		}
		@Override public boolean onCreate() { return true; }
		/**
		 * Only openFile is used; the other operations do nothing.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void csvAndHtmlOfAllBills() throws Exception {
		// The expected output maps these values to labels. Phone is three days back, type 1
		// Payable, status 2 Unpaid, category 5 Cell Phone, priority 3 High. Salary is forty days
		// back, Receivable, Paid, category 16 Salary, priority 1 Low.
		String phone = bill("Phone", -3, 1, 2, 5, "12.5", 3);
		String salary = bill("Salary", -40, 2, 1, 16, "1000", 1);
		// Rows come out oldest first with every field quoted. The comma in the notes stays inside
		// its quotes, and 1000 is grouped as 1,000.
		assertEquals("Title,Date,Category,Amount,Status,Type,Priority,Description\n"
				+ "\"Salary\",\"" + salary + "\",\"Salary\",\"$ 1,000\",\"Paid\",\"Receivable\",\"Low\",\"Salary notes, 1\"\n"
				+ "\"Phone\",\"" + phone + "\",\"Cell Phone\",\"$ 12.5\",\"Unpaid\",\"Payable\",\"High\",\"Phone notes, 1\"\n",
				export(0, "text/csv", "Bill Reminder.csv"));
		// Turning each td tag into a bar and dropping closing tags flattens a row to |field|field,
		// so cell text can be matched without attributes.
		String html = export(1, "text/html", "Bill Reminder.html").replaceAll("<td[^>]*>", "|").replace("</td>", "");
		assertTrue(html, html.startsWith("<html>"));
		// Row backgrounds alternate, white for the first row and grey for the next.
		assertTrue(html, html.contains("<tr bgcolor='#ffffff'>|Salary|" + salary + "|Salary|"));
		assertTrue(html, html.contains("|Paid|Receivable|Low|Salary notes, 1</tr><tr bgcolor='#f6f6f6'>|Phone|" + phone + "|Cell Phone|"));
		assertTrue(html, html.contains("|Unpaid|Payable|High|Phone notes, 1</tr></table>"));
	}

	@Test
	public void aScreenWithAWhereWaitsForThePickerAndKeepsTheExportAcrossARotation() throws Exception {
		String phone = bill("Phone", -3, 1, 2, 5, "12.5", 3);
		bill("Salary", -40, 2, 1, 16, "1000", 1);
		// An export screen opened with a where clause and a title limits the rows to that filter,
		// here unpaid bills.
		Intent where = new Intent().putExtra("where", Event.STATUS + " = 2").putExtra("title", "Unpaid");
		ActivityController<Export> c = Robolectric.buildActivity(Export.class, where).setup();
		((GridView) c.get().findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		Intent pick = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		// The filtered screen stays open while the picker is out.
		assertFalse(c.get().isFinishing());
		// Recreating the activity mimics a rotation; the result goes to the new instance, which
		// must still hold the filter and the pending export.
		c.recreate();
		File file = File.createTempFile("export", ".out");
		Robolectric.buildContentProvider(Picked.class).create("picked").get().file = file;
		shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/doc")));
		// After writing, the filtered screen finishes itself.
		assertTrue(c.get().isFinishing());
		assertEquals("Title,Date,Category,Amount,Status,Type,Priority,Description\n"
				+ "\"Phone\",\"" + phone + "\",\"Cell Phone\",\"$ 12.5\",\"Unpaid\",\"Payable\",\"High\",\"Phone notes, 1\"\n",
				new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test
	public void noBillsGivesAMessage() {
		// No bills were inserted, so choosing HTML shows a message and starts no picker.
		Export screen = Robolectric.buildActivity(Export.class).setup().get();
		((GridView) screen.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		assertEquals("There are no bills to export.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
