/*
 * Checks the main expandable list, which groups unpaid bills into Overdue, Today and Upcoming. It
 * also covers a balance line, optional day counts and notes, and a choice of upcoming window. The
 * context menu, the options menu, a password gate and auto-pay on load are tested as well. Helpers
 * build dates as day offsets from today at a given time, read visible child titles straight from
 * the adapter, and read back a bill's status. The default time zone is UTC during each test and is
 * restored afterwards.
 */
package com.telnevex.android.billreminder.trail;

import static com.telnevex.android.billreminder.trail.add.AddEventTest.insert;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telnevex.android.billreminder.trail.add.AddEvent;
import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.db.Event;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Holds the previous default zone so restore can put it back; otherwise later tests in the
	 * same JVM would run in UTC.
	 */
	private TimeZone zone;

	// Day counts and the upcoming window count 24-hour steps, so keep them off DST changes.
	@Before
	public void utc() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Serializes today's date plus days at hour:minute. The day of month plus days goes to
	 * DateSerializer as is, so the 30th with days 7 passes 37.
	 */
	private long at(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		return new DateSerializer(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE) + days, hour, minute).getSerializedDate();
	}

	/**
	 * Inserts a bill with every field given explicitly and returns its row id.
	 */
	private long bill(String title, long date, int type, int status, String amount, int autoPay, String notes) {
		return insert(Event.CONTENT_URI, Event.TITLE, title, Event.EVENT_DATE, date, Event.TYPE, type, Event.STATUS, status,
				Event.AMOUNT, amount, Event.IS_AUTO_PAY, autoPay, Event.DESCRIPTION, notes);
	}

	/**
	 * Short form: a payable bill of 10 at midnight, days from today, with auto-pay off and no
	 * notes.
	 */
	private long bill(String title, int days, int status) {
		return bill(title, at(days, 0, 0), 1, status, "10", 0, "");
	}

	private Overview start() {
		return Robolectric.buildActivity(Overview.class).setup().get();
	}

	private static SimpleCursorOverviewList adapter(Overview a) {
		return (SimpleCursorOverviewList) a.getExpandableListAdapter();
	}

	/**
	 * Builds a child row view straight from the adapter with no view to reuse, so rows can be read
	 * without the list laying them out.
	 */
	private static View child(Overview a, int group, int pos) {
		return adapter(a).getChildView(group, pos, false, null, a.getExpandableListView());
	}

	/**
	 * Skips rows whose view is not VISIBLE, so a child the adapter counts but hides does not show
	 * up in the result.
	 */
	private static List<String> titles(Overview a, int group) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter(a).getChildrenCount(group); i++) {
			View v = child(a, group, i);
			if (v.getVisibility() == View.VISIBLE) out.add(text(v, R.id.item_title));
		}
		return out;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Reads a bill's status. When the status is 1, it also asserts that the paid date equals the
	 * event date, which auto-pay is expected to set.
	 */
	private int status(long id) {
		Cursor c = ctx.getContentResolver().query(Event.CONTENT_URI, null, "_id=?", new String[] { "" + id }, null);
		c.moveToFirst();
		int s = c.getInt(c.getColumnIndex(Event.STATUS));
		assertTrue(s != 1 || c.getLong(c.getColumnIndex(Event.PAID_DATE)) == c.getLong(c.getColumnIndex(Event.EVENT_DATE)));
		c.close();
		return s;
	}

	@Test
	public void groupsBalanceDaysCountNotesAndUpcomingDaysChoice() {
		// Turns on the days count and notes settings before the screen is built, because rows are
		// rendered at start.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(ctx.getString(R.string.preference_days_count), true)
				.putBoolean(ctx.getString(R.string.preference_show_notes), true).commit();
		bill("Old", at(-3, 0, 0), 1, 2, "50", 0, "call bank");
		bill("Now", at(0, 0, 0), 2, 2, "20", 0, "");
		bill("Soon", at(2, 0, 0), 1, 2, "10", 0, "");
		bill("Later", at(10, 0, 0), 1, 2, "5", 0, "");
		// Income and Done have status 1, and neither appears in any group.
		bill("Income", at(-5, 0, 0), 2, 1, "100", 0, "");
		bill("Done", at(-2, 0, 0), 1, 1, "30", 0, "");
		Overview a = start();
		// The adapter's cursor is already closed once the groups are built.
		assertTrue(adapter(a).cursor.isClosed());
		assertEquals(Arrays.asList("Overdue", "Today", "Upcoming"), Arrays.asList(adapter(a).getGroupArray()));
		assertEquals(Arrays.asList("Old"), titles(a, 0));
		assertEquals(Arrays.asList("Now"), titles(a, 1));
		assertEquals(Arrays.asList("Soon"), titles(a, 2));
		// Old is three days back and shows 3 Days ago; Soon is two days ahead and shows 2 Days
		// more; both keep a trailing space.
		assertEquals("3 Days ago ", text(child(a, 0, 0), R.id.days_count));
		assertEquals("call bank", text(child(a, 0, 0), R.id.notes));
		assertEquals("2 Days more ", text(child(a, 2, 0), R.id.days_count));
		String balance = ((TextView) a.findViewById(R.id.balance)).getText().toString();
		// Any token is accepted as the currency symbol; only the number 70 is fixed.
		assertTrue(balance, balance.matches("\\S+ 70"));

		// The Upcoming header shows the window, 7 days by default, so Later at ten days out is not
		// listed.
		View header = adapter(a).getGroupView(2, true, null, a.getExpandableListView());
		assertEquals("7 Days", text(header, R.id.upcoming_days));
		header.findViewById(R.id.upcoming_days).performClick();
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog offers 30 choices. Index 9 stores 10 days, and the Upcoming group is rebuilt
		// to include Later.
		assertEquals(30, days.getListView().getAdapter().getCount());
		shadowOf(days).clickOnItem(9);
		assertEquals(10, Preferences.getUpcomingBillDays(ctx));
		assertEquals(Arrays.asList("Soon", "Later"), titles(a, 2));
	}

	@Test
	public void groupingBoundariesAndTheUpcomingWindow() {
		// These cases test the boundaries. 23:59 yesterday is still overdue, midnight today is
		// Today, and tomorrow and day 7 at midnight are Upcoming. Day 7 at 23:59 falls outside the
		// 7-day window, and paid bills go in no group.
		bill("Late yesterday", at(-1, 23, 59), 1, 2, "1", 0, "");
		bill("Midnight", at(0, 0, 0), 1, 2, "1", 0, "");
		bill("Tomorrow", at(1, 0, 0), 1, 2, "1", 0, "");
		bill("Last day", at(7, 0, 0), 1, 2, "1", 0, "");
		bill("Past window", at(7, 23, 59), 1, 2, "1", 0, "");
		bill("Paid today", 0, 1);
		bill("Paid before", -4, 1);
		Overview a = start();
		assertEquals(Arrays.asList("Late yesterday"), titles(a, 0));
		assertEquals(Arrays.asList("Midnight"), titles(a, 1));
		assertEquals(Arrays.asList("Tomorrow", "Last day"), titles(a, 2));
	}

	/**
	 * Builds a menu item whose getMenuInfo returns a packed list position and row id, as a long
	 * press on the expandable list would supply.
	 */
	private static MenuItem contextItem(int id, long packed, long rowId) {
		final ContextMenu.ContextMenuInfo info = new ExpandableListView.ExpandableListContextMenuInfo(null, packed, rowId);
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	@Test
	public void contextMenuEditsAndDeletesABill() {
		long old = bill("Old", -3, 2);
		bill("Soon", 2, 2);
		Overview a = start();
		long rowId = adapter(a).getChildId(0, 0);
		assertEquals(old, rowId);
		// Packed position for group 0, child 0. Edit sends the row id as the _id extra.
		long child = ExpandableListView.getPackedPositionForChild(0, 0);
		assertTrue(a.onContextItemSelected(contextItem(R.id.context_edit, child, rowId)));
		android.content.Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(AddEvent.class.getName(), edit.getComponent().getClassName());
		assertEquals("" + old, edit.getStringExtra("_id"));
		// Delete on a group position returns false, and the count below shows that only the later
		// child delete removed a bill.
		assertFalse(a.onContextItemSelected(contextItem(R.id.context_delete, ExpandableListView.getPackedPositionForGroup(0), rowId)));
		assertTrue(a.onContextItemSelected(contextItem(R.id.context_delete, child, rowId)));
		assertEquals(1, ctx.getContentResolver().query(Event.CONTENT_URI, null, null, null, null).getCount());
		assertEquals(0, titles(a, 0).size());
		// An emptied group shows No bills in its header.
		assertEquals("No bills", text(adapter(a).getGroupView(0, true, null, a.getExpandableListView()), R.id.no_bills));
	}

	/**
	 * Clicks each options-menu item in turn and records the short class name of the activity it
	 * starts; each click must be reported as handled.
	 */
	private static List<String> screens(Activity a) {
		int[] ids = {R.id.menu_add_event, R.id.menu_preferences, R.id.menu_templates, R.id.menu_categories,
				R.id.menu_search, R.id.menu_statistics, R.id.menu_export};
		List<String> out = new ArrayList<String>();
		for (int id : ids) {
			assertTrue(shadowOf(a).clickMenuItem(id));
			out.add(shadowOf(a).getNextStartedActivity().getComponent().getShortClassName());
		}
		return out;
	}

	@Test
	public void optionsMenuReachesTheSameScreensAsTheCalendars() {
		List<String> expected = Arrays.asList(".add.AddEvent", ".Preferences", ".Templates", ".CategoryList",
				".Search", ".Statistics", ".Export");
		// The overview and CalendarStyle must reach the same screens in the same order.
		assertEquals(expected, screens(start()));
		assertEquals(expected, screens(Robolectric.buildActivity(CalendarStyle.class).setup().get()));
	}

	private static void enter(Dialog d, String password) {
		((EditText) d.findViewById(R.id.passwordtext)).setText(password);
		d.findViewById(R.id.bmessageDialogYes).performClick();
	}

	@Test
	public void storedPasswordIsAskedWrongOneShowsMessageAndHint() {
		// With a stored password, a password dialog appears first and no list adapter is set.
		Preferences.savePassword(ctx, "secret");
		Preferences.savePasswordHint(ctx, "pet");
		bill("Old", -3, 2);
		Overview a = start();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Enter your password.", text(d.getWindow().getDecorView(), R.id.tvmessagedialogtext));
		assertNull(a.getExpandableListAdapter());
		// A wrong entry brings up a new dialog with the retry message and shows the stored hint
		// after Hint : in a toast.
		enter(d, "wrong");
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(d, again);
		assertTrue(again.isShowing());
		assertEquals("Incorrect password. Please try again.", text(again.getWindow().getDecorView(), R.id.tvmessagedialogtext));
		assertEquals("Hint : pet", ShadowToast.getTextOfLatestToast());
		assertNull(a.getExpandableListAdapter());
		// The right password closes the dialog, and only then is the list loaded.
		enter(again, "secret");
		assertFalse(again.isShowing());
		assertEquals(Arrays.asList("Old"), titles(a, 0));
	}

	@Test
	public void autoPayBillsDueByTodayArePaidWhenOverviewLoads() {
		// Due, Today and Future have auto-pay on; Manual, a day overdue, has it off.
		long due = bill("Due", at(-1, 0, 0), 1, 2, "10", 1, "");
		long today = bill("Today", at(0, 0, 0), 1, 2, "10", 1, "");
		long future = bill("Future", at(1, 0, 0), 1, 2, "10", 1, "");
		long manual = bill("Manual", at(-1, 0, 0), 1, 2, "10", 0, "");
		Overview a = start();
		// Auto-pay bills due yesterday or today become status 1, while tomorrow's stays 2. Manual
		// is not auto-paid, so it stays unpaid and overdue.
		assertEquals(1, status(due));
		assertEquals(1, status(today));
		assertEquals(2, status(future));
		assertEquals(2, status(manual));
		assertEquals(Arrays.asList("Manual"), titles(a, 0));
		// Today's only bill was auto-paid, so the Today group is empty.
		assertEquals(0, titles(a, 1).size());
	}
}
