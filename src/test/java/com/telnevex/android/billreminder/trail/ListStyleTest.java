/*
 * Exercises the month list screen. Bills in the current year are shown by month, with paid and
 * unpaid totals split into payable and receivable. Month navigation, the more and style popups,
 * and the sort and hide-completed settings each change what is listed. Helpers shared with
 * CalendarStyleTest pick popup items, answer a date picker, set preferences, read the shown titles
 * and fetch the adapter's cursor. Dates use the year and month captured when the test instance is
 * created.
 */
package com.telnevex.android.billreminder.trail;

import static com.telnevex.android.billreminder.trail.add.AddEventTest.insert;
import static com.telnevex.android.billreminder.trail.CalendarStyleTest.answerDatePicker;
import static com.telnevex.android.billreminder.trail.CalendarStyleTest.pick;
import static com.telnevex.android.billreminder.trail.CalendarStyleTest.pref;
import static com.telnevex.android.billreminder.trail.CalendarStyleTest.shownCursor;
import static com.telnevex.android.billreminder.trail.CalendarStyleTest.titles;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ListStyleTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final Calendar now = Calendar.getInstance();
	/**
	 * Zero-based month, as Calendar gives it.
	 */
	private final int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH);

	/**
	 * Inserts a bill in the current year at the given zero-based month and day of month, with no
	 * category.
	 */
	private void bill(String title, int month, int day, int type, int status, String amount, int priority) {
		insert(Event.CONTENT_URI, Event.TITLE, title, Event.TYPE, type, Event.STATUS, status, Event.AMOUNT, amount,
				Event.PRIORITY_ID, priority, Event.EVENT_DATE, new DateSerializer(y, month, day, 0, 0).getSerializedDate());
	}

	/**
	 * Reads the text of a TextView on the activity.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Totals are matched by pattern, so any currency symbol fits the \S+ token. The paid view
	 * holds the payable then receivable paid sums on two lines, and the unpaid view holds the
	 * unpaid sums the same way.
	 */
	private static void assertTotals(Activity a, int pPaid, int rPaid, int pUnpaid, int rUnpaid) {
		String paid = text(a, R.id.paid), unpaid = text(a, R.id.unpaid);
		assertTrue(paid, paid.matches("P Paid: \\S+ " + pPaid + "\nR Paid: \\S+ " + rPaid));
		assertTrue(unpaid, unpaid.matches("P Unpaid: \\S+ " + pUnpaid + "\nR Unpaid: \\S+ " + rUnpaid));
	}

	/**
	 * Builds the header text for the month add steps away and lets Calendar roll the year, so
	 * December plus one gives January of the next year. Day 1 keeps the month step from
	 * overflowing on the 29th to 31st.
	 */
	private static String monthName(int year, int month, int add) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, 1);
		c.add(Calendar.MONTH, add);
		return Utils.getMonthAsString(c.get(Calendar.MONTH)) + " " + c.get(Calendar.YEAR);
	}

	@Test
	public void monthListWithTotalsNavigationPopupsAndFilter() {
		// The totals below fix the codes: type 1 payable and 2 receivable, status 1 paid and 2
		// unpaid. Phone 10 is paid payable, Rent 20 unpaid payable, Salary 30 paid receivable and
		// Loan 40 unpaid receivable.
		bill("Phone", m, 5, 1, 1, "10", 2);
		bill("Rent", m, 6, 1, 2, "20", 2);
		bill("Salary", m, 7, 2, 1, "30", 2);
		bill("Loan", m, 8, 2, 2, "40", 2);
		bill("Next", m + 1, 3, 1, 2, "99", 2);
		ListStyle a = Robolectric.buildActivity(ListStyle.class).setup().get();
		assertEquals(monthName(y, m, 0), text(a, R.id.currentMonth));
		// The default order here is alphabetical, not by date.
		assertEquals(Arrays.asList("Loan", "Phone", "Rent", "Salary"), titles(a));
		assertTotals(a, 10, 30, 20, 40);
		a.findViewById(R.id.nextMonth).performClick();
		assertEquals(monthName(y, m, 1), text(a, R.id.currentMonth));
		assertEquals(Arrays.asList("Next"), titles(a));
		assertTotals(a, 0, 0, 99, 0);
		a.findViewById(R.id.prevMonth).performClick();
		a.findViewById(R.id.prevMonth).performClick();
		assertEquals(monthName(y, m, -1), text(a, R.id.currentMonth));
		// An empty month shows the no_event view and sets the paid totals to an empty string.
		assertEquals(0, titles(a).size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_event).getVisibility());
		assertEquals("", text(a, R.id.paid));

		a.findViewById(R.id.more).performClick();
		// Current Month jumps from last month back to this month and its four bills.
		pick(a, "Current Month");
		assertEquals(4, titles(a).size());
		a.findViewById(R.id.more).performClick();
		pick(a, "Go to Date");
		// Go to Date opens a date picker, and answering with next month shows that month.
		answerDatePicker(y, m + 1, 1);
		assertEquals(Arrays.asList("Next"), titles(a));
		// Tapping the header opens the picker too. From January next year, one step back must land
		// on December this year, and one step forward crosses the year again.
		a.findViewById(R.id.currentMonth).performClick();
		answerDatePicker(y + 1, 0, 1);
		a.findViewById(R.id.prevMonth).performClick();
		assertEquals("December " + y, text(a, R.id.currentMonth));
		a.findViewById(R.id.nextMonth).performClick();
		assertEquals("January " + (y + 1), text(a, R.id.currentMonth));

		a.findViewById(R.id.more).performClick();
		pick(a, "Current Month");
		// The style button sets a type filter. The filter is saved as the list-type preference, so
		// a fresh screen starts with it.
		a.findViewById(R.id.style).performClick();
		pick(a, "Receivable");
		assertEquals(Arrays.asList("Loan", "Salary"), titles(a));
		assertTotals(a, 0, 30, 0, 40);
		assertEquals(CalendarStyle.ID_RECEIVABLE, Preferences.getListTypeVisible(ctx));
		ListStyle again = Robolectric.buildActivity(ListStyle.class).setup().get();
		assertEquals(Arrays.asList("Loan", "Salary"), titles(again));
		again.findViewById(R.id.style).performClick();
		pick(again, "Payable");
		assertEquals(Arrays.asList("Phone", "Rent"), titles(again));
	}

	@Test
	public void sortOrdersAndHideCompletedFromSettings() {
		bill("Apple", m, 3, 2, 2, "1", 2);
		bill("Berry", m, 1, 2, 1, "2", 1);
		bill("Cherry", m, 2, 1, 2, "4", 3);
		ActivityController<ListStyle> c = Robolectric.buildActivity(ListStyle.class).setup();
		assertEquals(Arrays.asList("Apple", "Berry", "Cherry"), titles(c.get()));
		// sort_by 1 orders by day of month: Berry 1, Cherry 2, Apple 3.
		pref(R.string.preference_sort_by, "1");
		// Preferences are read on resume, so each change is followed by pause and resume.
		assertEquals(Arrays.asList("Berry", "Cherry", "Apple"), titles(c.pause().resume().get()));
		// sort_by 3 orders by priority from high to low: Cherry 3, Apple 2, Berry 1.
		pref(R.string.preference_sort_by, "3");
		assertEquals(Arrays.asList("Cherry", "Apple", "Berry"), titles(c.pause().resume().get()));
		// Values 4 and 5 are each checked at one end of the list only.
		pref(R.string.preference_sort_by, "4");
		assertEquals("Cherry", titles(c.pause().resume().get()).get(0));
		pref(R.string.preference_sort_by, "5");
		assertEquals("Berry", titles(c.pause().resume().get()).get(2));
		pref(R.string.preference_sort_by, "2");
		// Hide completed drops paid Berry. The shown cursor is taken before resume so the test can
		// check that the replaced cursor was closed.
		pref(R.string.preference_is_completed, true);
		Cursor shown = shownCursor(c.get());
		assertEquals(Arrays.asList("Apple", "Cherry"), titles(c.pause().resume().get()));
		assertTrue(shown.isClosed());
		// Hidden bills also leave the totals: Cherry 4 is payable unpaid, Apple 1 receivable
		// unpaid, and Berry's 2 no longer counts as receivable paid.
		assertTotals(c.get(), 0, 0, 4, 1);
	}
}
