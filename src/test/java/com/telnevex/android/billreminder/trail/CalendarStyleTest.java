/*
 * Robolectric tests of the month calendar screen and its date and weekday adapters. Bills are
 * inserted into the current month through the provider, and preferences are written straight into
 * the default SharedPreferences. The helpers drive the screen: pos finds a day in the grid by its
 * item string, tap and cell click or render that cell, titles and shownCursor read the bill list,
 * and pick searches the popup windows. Backgrounds are checked by the drawable resource they were
 * created from.
 */
package com.telnevex.android.billreminder.trail;

import static com.telnevex.android.billreminder.trail.add.AddEventTest.insert;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarStyleTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final Calendar now = Calendar.getInstance();
	/**
	 * Year and month of today; bill() dates every bill in this month.
	 */
	private final int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH);

	/**
	 * Type 1 is payable and 2 receivable, and status 1 is paid and 2 unpaid, as the filter and
	 * total checks below show.
	 */
	private void bill(String title, int day, int type, int status, String amount) {
		insert(Event.CONTENT_URI, Event.TITLE, title, Event.TYPE, type, Event.STATUS, status, Event.AMOUNT, amount,
				Event.EVENT_DATE, new DateSerializer(y, m, day, 0, 0).getSerializedDate());
	}

	/**
	 * key is a string resource whose text names the preference. Booleans are stored as booleans
	 * and anything else is cast to String, so value must be one of the two. commit writes at once,
	 * so a screen started next sees it.
	 */
	static void pref(int key, Object value) {
		Context ctx = RuntimeEnvironment.getApplication();
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		if (value instanceof Boolean) e.putBoolean(ctx.getString(key), (Boolean) value);
		else e.putString(ctx.getString(key), (String) value);
		e.commit();
	}

	/**
	 * setup() runs the activity through create, start and resume and makes it visible, so its
	 * views can take clicks.
	 */
	private CalendarStyle start() {
		return Robolectric.buildActivity(CalendarStyle.class).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Position of a day of the shown month in the grid; tap() clicks it, cell() draws it. */
	private static int pos(GridView g, int day) {
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			// Items read day-kind-month-year with a 0-based month, e.g. 1-2-1-2024 for 1 February
			// 2024. Kind 1 marks the previous month's lead-in days, 2 the shown month and 4 the
			// next month's trailing days, so matching kind 2 skips a same-numbered day from a
			// neighbouring month.
			String[] p = ((String) g.getAdapter().getItem(i)).split("-");
			if (p[1].equals("2") && p[0].equals("" + day)) return i;
		}
		// The error carries the day number the shown month lacked.
		throw new AssertionError(day);
	}

	private static View cell(GridView g, int day) {
		// Builds a fresh view from the adapter rather than taking one from the grid, so the
		// styling can be checked without layout.
		return g.getAdapter().getView(pos(g, day), null, g);
	}

	private static void tap(Activity a, int day) {
		GridView g = a.findViewById(R.id.calendar);
		int p = pos(g, day);
		// Passes a freshly built cell as the clicked view, with the position used as both position
		// and id.
		g.performItemClick(g.getAdapter().getView(p, null, g), p, p);
	}

	private static int bg(View v) {
		// Gives 0 when there is no background, otherwise the resource id the background drawable
		// was created from.
		return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The cursor behind the shown list of bills. */
	static Cursor shownCursor(Activity a) {
		return ((CursorAdapter) ((ListView) a.findViewById(R.id.event_list)).getAdapter()).getCursor();
	}

	static List<String> titles(Activity a) {
		ListView l = a.findViewById(R.id.event_list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			out.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.item_title)).getText().toString());
		return out;
	}

	private static String monthName(int year, int month, int add) {
		Calendar c = Calendar.getInstance();
		// Pinning the first of the month keeps the month addition from spilling, e.g. from 31
		// January; adding -1 to January rolls back to month 11 of the year before.
		c.set(year, month, 1);
		c.add(Calendar.MONTH, add);
		return Utils.getMonthAsString(c.get(Calendar.MONTH)) + " " + c.get(Calendar.YEAR);
	}

	/** Clicks the entry with this text in a shown popup window (QuickAction or the "more" list). */
	static void pick(Activity a, String text) {
		// The window manager shadow lists every attached root view; the activity's own decor view
		// is skipped, so only popups are searched.
		ShadowWindowManagerImpl wm = Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE));
		for (View root : wm.getViews())
			if (root != a.getWindow().getDecorView() && pick(root, text)) return;
		fail("no popup entry " + text);
	}

	private static boolean pick(View v, String text) {
		if (v instanceof ListView) {
			ListView l = (ListView) v;
			for (int i = 0; i < l.getAdapter().getCount(); i++) {
				View c = l.getAdapter().getView(i, null, l);
				// The trailing || true reports a match even when performItemClick finds no
				// listener and returns false.
				if (c instanceof TextView && ((TextView) c).getText().toString().equals(text)) return l.performItemClick(c, i, i) || true;
			}
		} else if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			// As above, a match counts whether or not a click listener was set.
			return v.performClick() || true;
		} else if (v instanceof ViewGroup) {
			// Depth first; the first matching child wins and stops the search.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (pick(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	static void answerDatePicker(int year, int month, int day) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// month is 0-based, as in Calendar.
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dayTapListsBillsWithTotalsGridMarksPaidAndUnpaidAndArrowsChangeMonth() {
		bill("Rent", 10, 1, 2, "20");
		bill("Salary", 10, 2, 1, "5.5");
		bill("Gas", 12, 1, 1, "7");
		CalendarStyle a = start();
		assertEquals(monthName(y, m, 0), text(a, R.id.currentMonth));
		tap(a, 10);
		assertEquals(Arrays.asList("Rent", "Salary"), titles(a));
		// Salary's 5.5 is paid and Rent's 20 is unpaid whatever their type; \S+ allows any one
		// token between the label and the amount.
		assertTrue(text(a, R.id.paid), text(a, R.id.paid).matches("Paid: \\S+ 5\\.5"));
		assertTrue(text(a, R.id.unpaid), text(a, R.id.unpaid).matches("Unpaid: \\S+ 20"));
		GridView g = a.findViewById(R.id.calendar);
		// Day 12 has only paid Gas, so it is green; day 11 has no bills and keeps the plain
		// selector.
		assertEquals(R.drawable.green_indicator, bg(cell(g, 12)));
		assertEquals(R.drawable.red_gray_selector, bg(cell(g, 11)));
		Cursor rentDay = shownCursor(a);
		tap(a, 12);
		assertEquals(Arrays.asList("Gas"), titles(a));
		// Moving to another day closes the cursor of the day shown before.
		assertTrue(rentDay.isClosed());
		// Gas is paid, so day 12's unpaid total is 0.
		assertTrue(text(a, R.id.unpaid).matches("Unpaid: \\S+ 0"));
		// Day 10 holds unpaid Rent, so its mark is red.
		assertEquals(R.drawable.red_indicator, bg(cell((GridView) a.findViewById(R.id.calendar), 10)));

		a.findViewById(R.id.prevMonth).performClick();
		assertEquals(monthName(y, m, -1), text(a, R.id.currentMonth));
		// The previous month has no bills, so the list is empty, the no-event view shows and the
		// paid label is blank.
		assertEquals(0, titles(a).size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_event).getVisibility());
		assertEquals("", text(a, R.id.paid));
		a.findViewById(R.id.nextMonth).performClick();
		a.findViewById(R.id.nextMonth).performClick();
		// Two forward steps from the previous month land one month after today's.
		assertEquals(monthName(y, m, 1), text(a, R.id.currentMonth));
	}

	@Test
	public void arrowsFromADayTheNewMonthLacksSelectItsLastDay() {
		insert(Event.CONTENT_URI, Event.TITLE, "Gas", Event.TYPE, 1, Event.STATUS, 2, Event.AMOUNT, "40",
				Event.EVENT_DATE, new DateSerializer(2026, 11, 1, 0, 0).getSerializedDate());
		// Starts on 31 December 2026 (month 11) through the date extra; the only bill is on 1
		// December.
		Intent start = new Intent().putExtra("date", "" + new DateSerializer(2026, 11, 31, 0, 0).getSerializedDate());
		CalendarStyle a = Robolectric.buildActivity(CalendarStyle.class, start).setup().get();
		a.findViewById(R.id.prevMonth).performClick();
		// November has no 31st, so it selects its last day, the 30th, which has no bills.
		assertEquals("November 2026", text(a, R.id.currentMonth));
		assertEquals(0, titles(a).size());
		a.findViewById(R.id.add).performClick();
		// The add button passes the selected day on in its date extra, here 30 November.
		assertEquals("" + new DateSerializer(2026, 10, 30, 0, 0).getSerializedDate(), shadowOf(a).getNextStartedActivity().getStringExtra("date"));
		a.findViewById(R.id.nextMonth).performClick();
		tap(a, 18);
		a.findViewById(R.id.prevMonth).performClick();
		a.findViewById(R.id.add).performClick();
		// After tapping the 18th, stepping back keeps day 18 because November has it.
		assertEquals("" + new DateSerializer(2026, 10, 18, 0, 0).getSerializedDate(), shadowOf(a).getNextStartedActivity().getStringExtra("date"));
	}

	@Test
	public void morePopupAndMonthNamePickerMoveTheCalendarAcrossYears() {
		bill("Rent", 10, 1, 2, "20");
		CalendarStyle a = start();
		a.findViewById(R.id.more).performClick();
		pick(a, "Go to Date");
		// Jumps to January of next year, so the arrows that follow cross the year boundary both
		// ways.
		answerDatePicker(y + 1, 0, 10);
		assertEquals("January " + (y + 1), text(a, R.id.currentMonth));
		a.findViewById(R.id.prevMonth).performClick();
		assertEquals("December " + y, text(a, R.id.currentMonth));
		a.findViewById(R.id.nextMonth).performClick();
		assertEquals("January " + (y + 1), text(a, R.id.currentMonth));
		// Tapping the month name opens the same date picker.
		a.findViewById(R.id.currentMonth).performClick();
		answerDatePicker(y, m, 10);
		assertEquals(monthName(y, m, 0), text(a, R.id.currentMonth));
		// Back on day 10 of the current month, its Rent bill lists again.
		assertEquals(Arrays.asList("Rent"), titles(a));
		a.findViewById(R.id.nextMonth).performClick();
		a.findViewById(R.id.more).performClick();
		// Today returns to the current month after a step forward.
		pick(a, "Today");
		assertEquals(monthName(y, m, 0), text(a, R.id.currentMonth));
	}

	@Test
	public void filterPopupNarrowsTheDayListAndIsKeptInSettings() {
		bill("Rent", 10, 1, 2, "20");
		bill("Salary", 10, 2, 2, "30");
		CalendarStyle a = start();
		tap(a, 10);
		a.findViewById(R.id.style).performClick();
		// Payable keeps only the type 1 bill.
		pick(a, "Payable");
		assertEquals(Arrays.asList("Rent"), titles(a));
		// The choice is stored in preferences straight away.
		assertEquals(CalendarStyle.ID_PAYABLE, Preferences.getListTypeVisible(ctx));
		assertEquals(R.drawable.filter_red, bg(a.findViewById(R.id.style)));
		a.findViewById(R.id.style).performClick();
		pick(a, "Receivable");
		assertEquals(Arrays.asList("Salary"), titles(a));
		// A new screen reads the stored Receivable filter.
		CalendarStyle again = start();
		tap(again, 10);
		assertEquals(Arrays.asList("Salary"), titles(again));
		again.findViewById(R.id.style).performClick();
		pick(again, "All");
		assertEquals(Arrays.asList("Rent", "Salary"), titles(again));
		assertEquals(CalendarStyle.ID_ALL, Preferences.getListTypeVisible(ctx));
	}

	@Test
	public void calendarThemeFromSettingsStylesHeaderAndCells() {
		// This stored theme value selects the black gradient header and black cell selector
		// checked below.
		pref(R.string.preference_calendar, "5");
		CalendarStyle a = start();
		assertEquals(R.drawable.black_gradient_bg, bg(a.findViewById(R.id.calendar_header)));
		int day = now.get(Calendar.DATE) == 11 ? 12 : 11; // not the selected day
		assertEquals(R.drawable.black_selector, bg(cell((GridView) a.findViewById(R.id.calendar), day)));
	}

	@Test
	public void gridHasLeadingDaysByWeekStartAndTheMonthsDayCount() {
		// 1 Feb 2024 is a Thursday (4); 2024 is a leap year.
		assertGrid(1, 2024, 0, "28-1-0-2024", 29, "2-4-2-2024", 35);
		assertGrid(1, 2024, 1, "29-1-0-2024", 29, "3-4-2-2024", 35);
		assertGrid(1, 2024, 4, "1-2-1-2024", 29, "6-4-2-2024", 35);
		assertGrid(1, 2024, 5, "26-1-0-2024", 29, "29-2-1-2024", 35);
		assertGrid(1, 2023, 0, "29-1-0-2023", 28, "4-4-2-2023", 35);
		// 2100 is not a leap year and 1 February 2100 is a Monday, so the month fills exactly four
		// rows with no lead-in or trailing days.
		assertGrid(1, 2100, 1, "1-2-1-2100", 28, "28-2-1-2100", 28);
		// 1 Dec 2023 is a Friday; 1 Mar 2024 a Friday after a 29-day February.
		assertGrid(11, 2023, 0, "26-1-10-2023", 31, "6-4-0-2024", 42);
		assertGrid(2, 2024, 0, "25-1-1-2024", 31, "6-4-3-2024", 42);
		// The lead-in day comes from the year before, labelled month 11 of 2023.
		assertGrid(0, 2024, 0, "31-1-11-2023", 31, "3-4-1-2024", 35);
		// startDayOfWeek is static, so this value stays for any later code in the same process.
		CalendarStyle.startDayOfWeek = 1;
		assertEquals(new DateFormatSymbols().getShortWeekdays()[Calendar.MONDAY],
				new CalendarDaysAdapter(ctx, R.id.day).getItem(0));
	}

	/**
	 * weekStart is the first column, with 0 for Sunday. For February 2024 from Sunday, 1 February
	 * is a Thursday, so 28 to 31 January lead in, the 29 February days follow and 1 to 2 March
	 * fill the fifth row: 4 + 29 + 2 = 35 cells.
	 */
	private void assertGrid(int month, int year, int weekStart, String first, int days, String last, int cells) {
		CalendarStyle.startDayOfWeek = weekStart;
		CalendarDateAdapter ad = new CalendarDateAdapter(ctx, R.id.day, month, year, 1);
		int current = 0;
		// Counts the kind-2 cells, the days of the shown month.
		for (int i = 0; i < ad.getCount(); i++) if (ad.getItem(i).split("-")[1].equals("2")) current++;
		assertEquals(first, ad.getItem(0));
		assertEquals(last, ad.getItem(ad.getCount() - 1));
		assertEquals(days, current);
		assertEquals(cells, ad.getCount());
	}

	@Test
	public void dayMarkIsUnpaidWhenAnyBillIsUnpaidAndHiddenCompletedBillsLeaveNoMark() {
		bill("A paid", 10, 1, 1, "1");
		bill("B unpaid", 10, 1, 2, "1");
		bill("A unpaid", 12, 1, 2, "1");
		bill("B paid", 12, 1, 1, "1");
		bill("Paid", 14, 1, 1, "1");
		GridView g = new GridView(ctx);
		g.setAdapter(new CalendarDateAdapter(ctx, R.id.day, m, y, 1));
		// A day with any unpaid bill is red, whichever was inserted first.
		assertEquals(R.drawable.red_indicator, bg(cell(g, 10)));
		assertEquals(R.drawable.red_indicator, bg(cell(g, 12)));
		assertEquals(R.drawable.green_indicator, bg(cell(g, 14)));
		// With the completed-bills preference on, day 14's only bill is paid and hidden, so it
		// keeps the plain selector, while day 12 stays red for its unpaid bill.
		pref(R.string.preference_is_completed, true);
		g.setAdapter(new CalendarDateAdapter(ctx, R.id.day, m, y, 1));
		assertEquals(R.drawable.red_gray_selector, bg(cell(g, 14)));
		assertEquals(R.drawable.red_indicator, bg(cell(g, 12)));
	}
}
