/*
 * Exercises the template list, the template editor and the bill form's template picker against the
 * content provider, using helpers imported statically from AddEventTest. Database rows and screen
 * fields are joined into single space-separated strings, so one assertion covers many values. The
 * first test is one sequence that shares database state: add, edit, duplicate, then delete.
 */
package com.telnevex.android.billreminder.trail.add;

import static com.telnevex.android.billreminder.trail.add.AddEventTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.telnevex.android.billreminder.trail.R;
import com.telnevex.android.billreminder.trail.Templates;
import com.telnevex.android.billreminder.trail.db.Event;
import com.telnevex.android.billreminder.trail.db.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {
	/**
	 * This column order sets the order of the row strings expected at 162 and 205, so reordering
	 * it changes those expected values.
	 */
	static final String[] COLS = { Template.TITLE, Template.AMOUNT, Template.EVENT_DATE, Template.CATEGORY_ID, Template.REMIND_BEFORE,
			Template.PRIORITY_ID, Template.STATUS, Template.TYPE, Template.DESCRIPTION };

	/**
	 * Joins the selected positions of the remind, priority, status and type spinners. Picking 4,
	 * 2, 1, 1 gives "4211". Positions are not the stored values: at 162 priority position 2 is
	 * stored as 1 and type position 1 as 2.
	 */
	static String spinners(android.app.Activity a) {
		String s = "";
		for (int id : new int[] { R.id.remind, R.id.priority, R.id.task_status, R.id.type })
			s += ((Spinner) a.findViewById(id)).getSelectedItemPosition();
		return s;
	}

	static long seedTemplate() {
		// Seeds a template dated three days ahead at midnight in the Movies category. It returns
		// the row id so the picker dialog can select it.
		return insert(Template.CONTENT_URI, Template.TITLE, "Netflix", Template.AMOUNT, "15.99", Template.EVENT_DATE, midnight(3),
				Template.CATEGORY_ID, categoryId("Movies"), Template.REMIND_BEFORE, 2, Template.PRIORITY_ID, 1, Template.STATUS, 1,
				Template.TYPE, 2, Template.DESCRIPTION, "tv");
	}

	@Test
	public void listAddEditDuplicateDeleteTemplates() {
		Templates t = start(Templates.class, null);
		t.findViewById(R.id.add_to_list).performClick();
		AddTemplate a = open(t);
		type(a, R.id.event_title, "Insurance");
		type(a, R.id.amount, "99.9");
		type(a, R.id.description, "car");
		pick(a, R.id.remind, 4);
		pick(a, R.id.priority, 2);
		pick(a, R.id.task_status, 1);
		pick(a, R.id.type, 1);
		a.findViewById(R.id.save).performClick();
		assertTrue(a.isFinishing());
		// No date or category was chosen, so the row holds today's midnight and category 0.
		assertEquals("Insurance 99.9 " + midnight(0) + " 0 4 1 1 2 car", row(Template.CONTENT_URI, null, null, COLS));

		t = start(Templates.class, null);
		ListView list = t.findViewById(R.id.list);
		tap(list, 0);
		a = open(t);
		// Opening an existing template labels the button "Update" and restores its text fields and
		// spinner positions.
		assertEquals("Update Insurance 99.9 car 4211", text(a, R.id.save) + " " + text(a, R.id.event_title) + " " + text(a, R.id.amount) + " "
				+ text(a, R.id.description) + " " + spinners(a));
		type(a, R.id.amount, "100");
		a.findViewById(R.id.save).performClick();
		assertEquals("100", row(Template.CONTENT_URI, null, null, Template.AMOUNT));

		// Context-menu item 0 opens a copy of the first template. After saveandnew the button
		// reads "Save", and saving then adds a second row, leaving two rows with the same title
		// and amount.
		contextMenu(list, 0, 0);
		a = open(t);
		a.findViewById(R.id.saveandnew).performClick();
		assertEquals("Save", text(a, R.id.save));
		a.findViewById(R.id.save).performClick();
		assertEquals(2, count(Template.CONTENT_URI, "title=? AND amount=?", "Insurance", "100"));

		t = start(Templates.class, null);
		list = t.findViewById(R.id.list);
		// Context-menu item 1 deletes a row. The product of the row count and the list size equals
		// 1 only when both are 1, so the database and the list must agree on a single template.
		contextMenu(list, 0, 1);
		assertEquals(1, count(Template.CONTENT_URI, null) * list.getCount());
		tap(list, 0);
		a = open(t);
		// The editor's add button opens a popup whose first item deletes the template and closes
		// the editor.
		a.findViewById(R.id.add).performClick();
		popupItem(0);
		assertTrue(a.isFinishing());
		assertEquals(0, count(Template.CONTENT_URI, null));
	}

	@Test
	public void templateButtonFillsTheBillForm() {
		long id = seedTemplate();
		AddEvent a = start(AddEvent.class, null);
		a.findViewById(R.id.template).performClick();
		pickInDialog(id);
		Calendar in3 = Calendar.getInstance();
		in3.setTimeInMillis(midnight(3));
		assertEquals("Netflix 15.99 Movies tv 2211", text(a, R.id.event_title) + " " + text(a, R.id.amount) + " " + text(a, R.id.category_name)
				+ " " + text(a, R.id.description) + " " + spinners(a));
		// The date field starts with the day of the month followed by two spaces, using the seeded
		// date three days ahead.
		assertTrue(text(a, R.id.event_date).startsWith(in3.get(Calendar.DATE) + "  "));
		a.findViewById(R.id.save).performClick();
		// Every column in COLS passes unchanged from the template into the saved bill.
		assertEquals(row(Template.CONTENT_URI, null, null, COLS), row(Event.CONTENT_URI, null, null, COLS));
	}

	@Test
	public void templatesDateSettingKeepsTheDateOut() {
		android.content.Context c = RuntimeEnvironment.getApplication();
		// With the templates-date preference on, the editor hides its date row, and applying a
		// template keeps the bill's date at today's midnight instead of three days ahead.
		PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean(c.getString(R.string.preference_templates_date), true).commit();
		assertEquals(View.GONE, start(AddTemplate.class, null).findViewById(R.id.date_row).getVisibility());
		long id = seedTemplate();
		AddEvent a = start(AddEvent.class, null);
		a.findViewById(R.id.template).performClick();
		pickInDialog(id);
		assertEquals("Netflix", text(a, R.id.event_title));
		a.findViewById(R.id.save).performClick();
		assertEquals("" + midnight(0), row(Event.CONTENT_URI, null, null, Event.EVENT_DATE));
	}
}
