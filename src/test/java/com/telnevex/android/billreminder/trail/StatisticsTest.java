/*
 * Checks the statistics screen from choosing dates and a chart kind through to the ShowChart
 * intent it starts, plus the provider sums behind it. Bills are inserted at midnight dates counted
 * from today. go() builds the screen once and sets its start date ten days back; each later call
 * only changes the radio choice and presses go. Chart entries arrive as "label\nsum" strings in
 * the "chart_data" extra and are compared as sets wherever their order is not asserted.
 */
package com.telnevex.android.billreminder.trail;

import static com.telnevex.android.billreminder.trail.add.AddEventTest.insert;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.telnevex.android.billreminder.trail.db.DBProvider;
import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.db.Event;
import com.telnevex.android.billreminder.trail.stats.ShowChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Midnight of today shifted by offset days; Calendar.add rolls over month and year ends.
	 */
	private static long day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new DateSerializer(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0).getSerializedDate();
	}

	private void bill(long date, int type, int status, long category, String amount) {
		insert(Event.CONTENT_URI, Event.TITLE, "b", Event.EVENT_DATE, date, Event.TYPE, type, Event.STATUS, status,
				Event.CATEGORY_ID, category, Event.AMOUNT, amount);
	}

	private Statistics screen;

	/**
	 * The screen field keeps the first screen and its start date across calls; JUnit makes a new
	 * instance per test, so each test starts with null.
	 */
	private Intent go(int kind) {
		if (screen == null) {
			screen = Robolectric.buildActivity(Statistics.class).setup().get();
			screen.findViewById(R.id.start_date).performClick();
			DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, -10);
			d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the dialog's queued work so the new start date is applied before go is pressed.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Zero leaves the radio group untouched, which on a new screen means no kind is chosen.
		if (kind != 0) ((RadioButton) screen.findViewById(kind)).setChecked(true);
		screen.findViewById(R.id.go).performClick();
		// Null when the screen shows a toast instead of starting a chart.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static HashSet<String> set(Intent i) {
		return new HashSet<>(i.getStringArrayListExtra("chart_data"));
	}

	@Test
	public void job() {
		// With the start ten days back, the bill at -11 is out of range. The two type-1 rows feed
		// Payable regardless of status: category 1 as Food 30 and category 0 as No Category 20.5.
		// The type-2 row feeds Receivable as Salary 50.
		bill(day(0), 1, 2, 1, "30");
		bill(day(-10), 1, 1, 0, "20.5");
		bill(day(-11), 1, 2, 1, "40");
		bill(day(0), 2, 2, 16, "50");
		Intent chart = go(R.id.payable);
		assertEquals(ShowChart.class.getName(), chart.getComponent().getClassName());
		assertEquals("Payable", chart.getStringExtra("title"));
		assertEquals(new HashSet<>(Arrays.asList("Food\n30.0", "No Category\n20.5")), set(chart));
		ShowChart shown = Robolectric.buildActivity(ShowChart.class, chart).setup().get();
		assertEquals("Payable", shown.getTitle().toString());
		assertTrue(((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0).isShown());
		chart = go(R.id.receivable);
		assertEquals("Receivable", chart.getStringExtra("title"));
		assertEquals(new HashSet<>(Arrays.asList("Salary\n50.0")), set(chart));
		chart = go(R.id.payable_receivable);
		// The combined chart is an ordered list: receivable total first, then payable 30 + 20.5 =
		// 50.5.
		assertEquals(Arrays.asList("Receivable \n50.0", "Payable \n50.5"), chart.getStringArrayListExtra("chart_data"));
	}

	@Test
	public void noKindOrNoDataGivesAMessage() {
		bill(day(-11), 1, 2, 1, "40");
		// The only bill lies before the start date, so once a kind is chosen the range holds no
		// data.
		assertNull(go(0));
		assertEquals("Please choose a kind of statistics.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertNull(go(R.id.payable));
		assertEquals("No data for the chosen dates.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertNull(go(R.id.payable_receivable));
		assertEquals("No data for the chosen dates.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void monthlyEntriesSumEachMonthOfThisYear() {
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH), last = c.getActualMaximum(Calendar.DATE);
		bill(new DateSerializer(y, m, 1, 0, 0).getSerializedDate(), 1, 1, 1, "5");
		bill(new DateSerializer(y, m, last, 0, 0).getSerializedDate(), 1, 2, 2, "7");
		bill(new DateSerializer(y, m, 1, 0, 0).getSerializedDate(), 2, 2, 2, "100");
		bill(new DateSerializer(y - 1, 11, 31, 0, 0).getSerializedDate(), 1, 2, 2, "1000");
		ArrayList<String> data = go(R.id.monthly_expense).getStringArrayListExtra("chart_data");
		// One entry per month from January through the current one: the 0-based month plus one.
		assertEquals(m + 1, data.size());
		// Both type-1 rows of this month add up, whatever their status: 5 + 7 = 12. The 1000 bill
		// on last year's 31 December is not counted.
		assertEquals(Utils.getMonthShortName(m, ctx) + "\n12.0", data.get(m));
		// January holds 0.0 unless the current month is January itself.
		assertEquals(Utils.getMonthShortName(0, ctx) + "\n" + (m == 0 ? 12.0 : 0.0), data.get(0));
		data = go(R.id.monthly_revenue).getStringArrayListExtra("chart_data");
		assertEquals(Utils.getMonthShortName(m, ctx) + "\n100.0", data.get(m));
	}

	@Test
	public void sumsCountTheirTypeWithinInclusiveBounds() {
		// The bounds s and e are inclusive; the rows at s-1 and e+1 fall outside them.
		long s = day(-5), e = day(0);
		bill(s, 1, 1, 1, "1");
		bill(e, 1, 2, 1, "2");
		bill(e, 1, 2, 0, "4");
		bill(s - 1, 1, 2, 1, "8");
		bill(e + 1, 1, 2, 1, "16");
		bill(s, 2, 1, 3, "32");
		bill(e, 2, 2, 3, "64");
		HashMap<Long, Double> pay = DBProvider.getTotalPaymentOfAllCategories(ctx, s, e, 1);
		assertEquals(2, pay.size());
		// Category 1 sums 1 + 2 = 3 and category 0 holds 4. Types are kept apart, so the type-2
		// rows are absent here.
		assertEquals(3.0, pay.get(1L), 0);
		assertEquals(4.0, pay.get(0L), 0);
		HashMap<Long, Double> rec = DBProvider.getTotalPaymentOfAllCategories(ctx, s, e, 2);
		assertEquals(1, rec.size());
		// 32 + 64 = 96 for the single receivable category.
		assertEquals(96.0, rec.get(3L), 0);
		assertEquals(7.0, DBProvider.getTotalExpenditureFromDateToDate(ctx, s, e), 0);
		assertEquals(96.0, DBProvider.getTotalRevenueFromDateToDate(ctx, s, e), 0);
		assertEquals(0.0, DBProvider.getTotalRevenueFromDateToDate(ctx, e + 1, e + 2), 0);
		// Neither call is bounded by dates. 30 is every status-2 type-1 row, 2 + 4 + 8 + 16, and
		// 32 is the single status-1 type-2 row.
		assertEquals(30.0, DBProvider.getTotalAmount(ctx, 2, 1), 0);
		assertEquals(32.0, DBProvider.getTotalAmount(ctx, 1, 2), 0);
	}
}
