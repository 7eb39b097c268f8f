/*
 * Robolectric tests of the BulkDelete screen. bills() inserts five bills dated relative to today,
 * and screen() opens the activity and sets a range from ten days ago to yesterday through its two
 * date dialogs. ask() picks a status in the spinner, presses delete and checks the confirmation
 * text. left() reads back the remaining titles in title order, so each check compares a string of
 * surviving initials.
 */
package com.telnevex.android.billreminder.trail;

import static com.telnevex.android.billreminder.trail.add.AddEventTest.insert;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BulkDeleteTest {
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	private static Calendar day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return c;
	}

	private void bills() {
		// Each row holds a title, a day offset from today and a status (1 paid, 2 unpaid, as the
		// spinner tests show). Only A, B and C fall in the picked range of -10 to -1; D is a day
		// early and E is today.
		Object[][] rows = { { "A", -10, 2 }, { "B", -1, 1 }, { "C", -1, 2 }, { "D", -11, 2 }, { "E", 0, 2 } };
		for (Object[] r : rows) {
			Calendar c = day((Integer) r[1]);
			insert(Event.CONTENT_URI, Event.TITLE, r[0], Event.EVENT_DATE,
					new DateSerializer(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0).getSerializedDate(),
					Event.STATUS, r[2], Event.TYPE, 1, Event.AMOUNT, "5");
		}
	}

	private String left() {
		Cursor c = cr.query(Event.CONTENT_URI, new String[] { Event.TITLE }, null, null, Event.TITLE);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) s.append(c.getString(0));
		c.close();
		return s.toString();
	}

	private void pick(BulkDelete screen, int field, int offset) {
		screen.findViewById(field).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = day(offset);
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the date-set callback queued on the main looper run before the next step reads the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private BulkDelete screen() {
		BulkDelete screen = Robolectric.buildActivity(BulkDelete.class).setup().get();
		pick(screen, R.id.start_date, -10);
		pick(screen, R.id.end_date, -1);
		return screen;
	}

	private Dialog ask(BulkDelete screen, int status, String message) {
		((Spinner) screen.findViewById(R.id.task_status)).setSelection(status);
		screen.findViewById(R.id.delete).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) d.findViewById(R.id.tvmessagedialogtext)).getText().toString());
		return d;
	}

	@Test
	public void job() {
		bills();
		BulkDelete screen = screen();
		// Answering no must delete nothing.
		ask(screen, 0, "3 bills will be deleted. Do you want to delete?").findViewById(R.id.bmessageDialogNo).performClick();
		assertEquals("ABCDE", left());
		// The activity requeries its managed cursors when it comes back, which throws for a closed one.
		for (Cursor c : shadowOf(screen).getManagedCursors()) assertFalse(c.isClosed());
		ask(screen, 0, "3 bills will be deleted. Do you want to delete?").findViewById(R.id.bmessageDialogYes).performClick();
		// Spinner position 0 takes A, B and C whatever their status.
		assertEquals("DE", left());
		// Cleared so that the null check below proves no new dialog opened once the range is
		// empty.
		ShadowDialog.reset();
		screen.findViewById(R.id.delete).performClick();
		// An empty range shows a toast instead of asking.
		assertEquals("No Bills to delete", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void unpaidAndPaidChoicesRemoveOnlyTheirBills() {
		bills();
		BulkDelete screen = screen();
		// Position 1 removes the two unpaid bills in range, A and C.
		ask(screen, 1, "2 bills will be deleted. Do you want to delete?").findViewById(R.id.bmessageDialogYes).performClick();
		assertEquals("BDE", left());
		// Only paid B is left in range, so the message uses the singular.
		ask(screen, 2, "1 bill will be deleted. Do you want to delete?").findViewById(R.id.bmessageDialogYes).performClick();
		assertEquals("DE", left());
	}
}
