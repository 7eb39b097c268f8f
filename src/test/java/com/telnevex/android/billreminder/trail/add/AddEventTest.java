/*
 * Drives the bill and template forms, the calculator and category dialog they use, and the
 * calendar screen's ways into them, with real rows in the content provider. Static helpers are
 * shared with other tests: insert() seeds rows, row() and count() read them back, and open() turns
 * whatever intent an activity just started into a built activity. List helpers lay a ListView out
 * before touching its children, since rows exist as child views only after layout. Each test
 * checks both what the screens show and the column values saved.
 */
package com.telnevex.android.billreminder.trail.add;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnevex.android.billreminder.trail.CalendarStyle;
import com.telnevex.android.billreminder.trail.R;
import com.telnevex.android.billreminder.trail.calc.Calculator;
import com.telnevex.android.billreminder.trail.db.Category;
import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AddEventTest {
	/**
	 * Read once when the class loads, so every date built from it refers to the same day even if a
	 * run crosses midnight.
	 */
	static final Calendar NOW = Calendar.getInstance();

	static long midnight(int addDays) {
		// The month is 0-based, as Calendar gives it.
		return new DateSerializer(NOW.get(Calendar.YEAR), NOW.get(Calendar.MONTH), NOW.get(Calendar.DATE) + addDays, 0, 0).getSerializedDate();
	}

	static <T extends Activity> T start(Class<T> cls, Intent i) {
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from) {
		// Null if the activity started nothing, which then fails on getComponent.
		Intent i = shadowOf(from).getNextStartedActivity();
		try {
			return start((Class<T>) Class.forName(i.getComponent().getClassName()), i);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void pick(Activity a, int id, int pos) {
		((Spinner) a.findViewById(id)).setSelection(pos);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The first matching row's columns joined by spaces, "" when none; count(...) gives the number. */
	static String row(Uri uri, String where, String[] args, String... cols) {
		// Sorted by _id, so "first" means the oldest matching row; columns are read as strings.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, args, "_id")) {
			StringBuilder s = new StringBuilder();
			if (c.moveToFirst())
				for (String col : cols)
					s.append(s.length() > 0 ? " " : "").append(c.getString(c.getColumnIndexOrThrow(col)));
			return s.toString();
		}
	}

	/**
	 * A null where counts every row in the table.
	 */
	static int count(Uri uri, String where, String... args) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, args, null)) {
			return c.getCount();
		}
	}

	/**
	 * pairs alternates column names and values; an odd length reads past the end of the array.
	 */
	public static long insert(Uri uri, Object... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2)
			v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		// The provider returns the new row's URI, and its last segment is the _id.
		return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v).getLastPathSegment());
	}

	static long seedBill(String title) {
		// A bill for today at midnight: amount 40, status 2, type 1, priority 2, remind-before 1.
		// Returns its _id.
		return insert(Event.CONTENT_URI, Event.TITLE, title, Event.AMOUNT, "40", Event.EVENT_DATE, midnight(0), Event.STATUS, 2,
				Event.TYPE, 1, Event.PRIORITY_ID, 2, Event.REMIND_BEFORE, 1);
	}

	static ListView laidOut(ListView list) {
		// Zero specs are UNSPECIFIED; the fixed 480 by 8000 bounds leave room for every row, so
		// getChildAt finds them.
		list.measure(0, 0);
		list.layout(0, 0, 480, 8000);
		return list;
	}

	static void tap(ListView list, int pos) {
		// Passes the row view and the adapter id, as a real tap would.
		laidOut(list).performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
	}

	/** Taps the row with this _id in the list of the latest dialog. */
	static void pickInDialog(long id) {
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// Every row whose id matches is tapped; an unknown id taps nothing.
		for (int pos = 0; pos < list.getCount(); pos++)
			if (list.getItemIdAtPosition(pos) == id)
				tap(list, pos);
	}

	static void contextMenu(ListView list, int pos, int item) {
		laidOut(list).showContextMenuForChild(list.getChildAt(pos));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		// Runs the work the menu choice posted to the main looper, so its effect is visible to the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void popupItem(int pos) {
		// The overflow popup's content view is used as the list of its items.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tap(list, pos);
	}

	static long categoryId(String name) {
		// Parsing throws NumberFormatException when no category has that name, since row() then
		// returns "".
		return Long.parseLong(row(Category.CONTENT_URI, Category.CATEGORY_NAME + "=?", new String[] { name }, "_id"));
	}

	@Test
	public void addBillFromCalendarHeaderMenuAndLongPress() {
		CalendarStyle cal = start(CalendarStyle.class, null);
		cal.findViewById(R.id.add).performClick();
		AddEvent a = open(cal);
		type(a, R.id.event_title, "Rent");
		type(a, R.id.amount, "120.5");
		type(a, R.id.phone_number, "555123");
		type(a, R.id.description, "flat");
		pick(a, R.id.remind, 3);
		pick(a, R.id.automatically_mark_paid, 1);
		pick(a, R.id.priority, 0);
		pick(a, R.id.task_status, 1);
		pick(a, R.id.type, 1);
		a.findViewById(R.id.save).performClick();
		// Saving from a new form closes it.
		assertTrue(a.isFinishing());
		// Spinner positions are not the stored values. Remind 3 saves 3, auto pay 1 saves 1,
		// priority 0 saves 3, status 1 saves 1, type 1 saves 2, and no category saves 0.
		assertEquals("120.5 " + midnight(0) + " 555123 flat 3 1 3 1 2 0", row(Event.CONTENT_URI, "title=?", new String[] { "Rent" }, Event.AMOUNT, Event.EVENT_DATE,
				Event.PHONE_NUMBER, Event.DESCRIPTION, Event.REMIND_BEFORE, Event.IS_AUTO_PAY, Event.PRIORITY_ID, Event.STATUS, Event.TYPE, Event.CATEGORY_ID));

		shadowOf(cal).clickMenuItem(R.id.menu_add_event);
		a = open(cal);
		type(a, R.id.event_title, "Water");
		type(a, R.id.amount, "30");
		a.findViewById(R.id.saveandnew).performClick();
		// The menu path dates the bill on the first of the current month at midnight, while the
		// header button used today.
		long first = new DateSerializer(NOW.get(Calendar.YEAR), NOW.get(Calendar.MONTH), 1, 0, 0).getSerializedDate();
		assertEquals("30 " + first, row(Event.CONTENT_URI, "title=?", new String[] { "Water" }, Event.AMOUNT, Event.EVENT_DATE));
		// Save-and-new stores the bill and opens a blank form dated today, whose date text starts
		// with the day number and two spaces.
		AddEvent fresh = open(a);
		assertEquals("", text(fresh, R.id.event_title) + text(fresh, R.id.amount));
		assertTrue(text(fresh, R.id.event_date).startsWith(NOW.get(Calendar.DATE) + "  "));

		GridView grid = cal.findViewById(R.id.calendar);
		// Calendar cells are tagged day-month-year with the 0-based month, so this finds the 15th
		// of this month.
		String tag = "15-" + NOW.get(Calendar.MONTH) + "-" + NOW.get(Calendar.YEAR);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			if (tag.equals(cell.getTag()))
				grid.getOnItemLongClickListener().onItemLongClick(grid, cell, i, i);
		}
		assertTrue(text(open(cal), R.id.event_date).startsWith("15  "));
	}

	@Test
	public void editUpdateDuplicateShareDeleteABill() {
		long id = seedBill("Gas");
		CalendarStyle cal = start(CalendarStyle.class, null);
		ListView list = cal.findViewById(R.id.event_list);
		tap(list, 0);
		AddEvent a = open(cal);
		// Opening an existing bill relabels the save button and fills in the saved amount.
		assertEquals("Update 40", text(a, R.id.save) + " " + text(a, R.id.amount));
		type(a, R.id.event_title, "Gas bill");
		a.findViewById(R.id.save).performClick();
		assertEquals("Gas bill", row(Event.CONTENT_URI, "_id=?", new String[] { "" + id }, Event.TITLE));

		// Context menu item 0 on the first row opens a copy of the bill in the form.
		contextMenu(list, 0, 0);
		a = open(cal);
		a.findViewById(R.id.saveandnew).performClick();
		a.findViewById(R.id.save).performClick();
		// The original plus one copy: the two clicks together add a single row.
		assertEquals(2, count(Event.CONTENT_URI, "title=? AND amount=?", "Gas bill", "40"));

		a = start(AddEvent.class, new Intent().putExtra("_id", "" + id));
		shadowOf(a).clickMenuItem(R.id.menu_share);
		// Sharing starts a chooser whose EXTRA_INTENT holds the send intent with the bill as text.
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String body = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.startsWith("Name : Gas bill\nDate : " + NOW.get(Calendar.DATE) + "  ") && body.contains("\nAmount : 40\n"));
		shadowOf(a).clickMenuItem(R.id.menu_delete);
		assertEquals(0, count(Event.CONTENT_URI, "_id=?", "" + id));
	}

	@Test
	public void overflowPopupSharesAndDeletesAndCalendarContextMenuDeletes() {
		long id = seedBill("Phone");
		AddEvent a = start(AddEvent.class, new Intent().putExtra("_id", "" + id));
		// Here the add button opens an overflow popup: item 0 shares, and item 1 deletes the bill
		// and closes the form.
		a.findViewById(R.id.add).performClick();
		popupItem(0);
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Name : Phone\n"));
		a.findViewById(R.id.add).performClick();
		popupItem(1);
		assertTrue(a.isFinishing());
		assertEquals(0, count(Event.CONTENT_URI, "_id=?", "" + id));

		id = seedBill("Phone");
		// On the calendar list, context menu item 1 deletes the row.
		contextMenu(start(CalendarStyle.class, null).findViewById(R.id.event_list), 0, 1);
		assertEquals(0, count(Event.CONTENT_URI, "_id=?", "" + id));
	}

	@Test
	public void calculatorResultComesBackIntoTheAmount() {
		// Both forms must behave the same; the raw array type needs an unchecked conversion.
		for (Class<? extends Activity> form : new Class[] { AddEvent.class, AddTemplate.class }) {
			Activity a = start(form, null);
			type(a, R.id.amount, "12.5");
			a.findViewById(R.id.amount_icon).performClick();
			ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(Calculator.class.getName(), sent.intent.getComponent().getClassName());
			Calculator calc = start(Calculator.class, sent.intent);
			for (int key : new int[] { R.id.calc_plus, R.id.calc_2, R.id.calc_multiply, R.id.calc_3, R.id.calc_ok })
				calc.findViewById(key).performClick();
			assertTrue(calc.isFinishing());
			// Feeds the calculator's result code and intent back into the form, as the system
			// would on return.
			shadowOf(a).receiveResult(sent.intent, shadowOf(calc).getResultCode(), shadowOf(calc).getResultIntent());
			assertEquals("43.5", text(a, R.id.amount));
			// A cancelled result with no data must leave the amount unchanged.
			shadowOf(a).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
			assertEquals("43.5", text(a, R.id.amount));
		}
	}

	@Test
	public void calculatorKeepsAnImpossibleSumToItself() {
		Calculator calc = start(Calculator.class, new Intent().putExtra(Event.AMOUNT, "8"));
		for (int key : new int[] { R.id.calc_divide, R.id.calc_0, R.id.calc_ok })
			calc.findViewById(key).performClick();
		// 8 / 0 shows "Error", and pressing OK neither closes the calculator nor sets a result.
		assertEquals("Error", text(calc, R.id.calc_display));
		assertFalse(calc.isFinishing());
		assertNull(shadowOf(calc).getResultIntent());
	}

	@Test
	public void refusalsOfTheBillAndTemplateForms() {
		for (Class<? extends Activity> form : new Class[] { AddEvent.class, AddTemplate.class }) {
			Activity a = start(form, null);
			// Each case is title, amount and the expected toast. A blank title or amount counts as
			// missing, and zero, negatives and non-numbers share one message.
			String[][] cases = { { " ", "5", "Please enter a title." }, { "T", " ", "Please enter an amount." },
					{ "T", "0", "Please enter an amount greater than zero." }, { "T", "-3", "Please enter an amount greater than zero." },
					{ "T", "abc", "Please enter an amount greater than zero." } };
			for (String[] c : cases) {
				type(a, R.id.event_title, c[0]);
				type(a, R.id.amount, c[1]);
				a.findViewById(R.id.save).performClick();
				// Both buttons must refuse; the toast checked is the later of the two.
				a.findViewById(R.id.saveandnew).performClick();
				assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			}
			assertFalse(a.isFinishing());
			assertNull(shadowOf(a).getNextStartedActivity());
		}
		// Neither table gained a row.
		assertEquals(0, count(Event.CONTENT_URI, null) + count(com.telnevex.android.billreminder.trail.db.Template.CONTENT_URI, null));
	}

	@Test
	public void reminderDateFollowsTheRemindBeforeChoice() {
		// Ten days ahead at midnight. dayMs is 24 × 60 × 60 × 1000, so serialized dates are
		// compared as milliseconds.
		long day = midnight(10), dayMs = 86400000L;
		for (int pos = 0; pos <= 6; pos++) {
			AddEvent a = start(AddEvent.class, new Intent().putExtra("date", "" + day));
			type(a, R.id.event_title, "R" + pos);
			type(a, R.id.amount, "1");
			pick(a, R.id.remind, pos);
			a.findViewById(R.id.save).performClick();
			String id = row(Event.CONTENT_URI, "title=?", new String[] { "R" + pos }, "_id");
			// The reminder date is the bill date less max(0, pos − 1) days: positions 0 and 1 give
			// the day itself, position 3 two days before, position 6 five.
			assertEquals(pos + " " + (day - Math.max(0, pos - 1) * dayMs), row(Event.CONTENT_URI, "_id=?", new String[] { "" + id }, Event.REMIND_BEFORE, Event.REMINDER_DATE));
			a = start(AddEvent.class, new Intent().putExtra("_id", id));
			// Reopening the saved bill restores the same spinner position.
			assertEquals(pos, ((Spinner) a.findViewById(R.id.remind)).getSelectedItemPosition());
		}
	}

	@Test
	public void categoryDialogFillsTheForm() {
		// The ids are read from the seeded categories by name.
		long rent = categoryId("Rent"), food = categoryId("Food");
		for (Class<? extends Activity> form : new Class[] { AddEvent.class, AddTemplate.class }) {
			Activity a = start(form, null);
			assertEquals("No Category", text(a, R.id.category_name));
			a.findViewById(R.id.category_name).performClick();
			pickInDialog(rent);
			assertEquals("Rent", text(a, R.id.category_name));
			a.findViewById(R.id.category_icon).performClick();
			pickInDialog(food);
			// Picking from the dialog closes it.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			type(a, R.id.event_title, "C");
			type(a, R.id.amount, "9");
			a.findViewById(R.id.save).performClick();
		}
		// With a null filter, row() returns the lowest _id, the only bill here. The icon's choice,
		// Food, replaced Rent.
		assertEquals("" + food, row(Event.CONTENT_URI, null, null, Event.CATEGORY_ID));
		assertEquals("" + food, row(com.telnevex.android.billreminder.trail.db.Template.CONTENT_URI, null, null, Event.CATEGORY_ID));
	}
}
