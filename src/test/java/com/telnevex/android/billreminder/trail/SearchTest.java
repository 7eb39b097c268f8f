/*
 * Exercises the Search screen against rows inserted through the content provider. Each test seeds
 * bills, builds the activity and types into the search box, then reads the shown titles back
 * through titles(). The first test also follows the result list into a plain tap and the
 * long-press dialog, checking the edit intent and the deletion in the provider.
 */
package com.telnevex.android.billreminder.trail;

import static com.telnevex.android.billreminder.trail.add.AddEventTest.insert;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnevex.android.billreminder.trail.add.AddEvent;
import com.telnevex.android.billreminder.trail.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Every bill gets amount "10", type 1 and status 2, so rows differ only in title and notes;
	 * returns the new _id.
	 */
	private long bill(String title, String notes) {
		return insert(Event.CONTENT_URI, Event.TITLE, title, Event.DESCRIPTION, notes, Event.AMOUNT, "10", Event.TYPE, 1, Event.STATUS, 2);
	}

	private String titles(ListView list) {
		// Rows become child views only once the shadow populates them; without this the child
		// count stays zero.
		shadowOf(list).populateItems();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			s.append(((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText()).append(';');
		return s.toString();
	}

	@Test
	public void job() {
		long water = bill("Water", "city electric co");
		bill("Electric bill", "");
		bill("Rent", "landlord");
		Search screen = Robolectric.buildActivity(Search.class).setup().get();
		EditText box = screen.findViewById(R.id.search);
		ListView list = screen.findViewById(R.id.event_list);
		View clear = screen.findViewById(R.id.clear_search_box);
		View none = screen.findViewById(R.id.no_event);
		// "electric" matches one title and the other bill's notes, regardless of case, so Rent is
		// left out.
		box.setText("electric");
		assertEquals("Electric bill;Water;", titles(list));
		assertEquals(View.VISIBLE, clear.getVisibility());
		box.setText("zzz");
		assertEquals("", titles(list));
		assertEquals(View.VISIBLE, none.getVisibility());
		clear.performClick();
		assertEquals("", box.getText().toString());
		assertEquals(View.GONE, clear.getVisibility());
		assertEquals(View.GONE, none.getVisibility());
		// An emptied box shows no rows at all, not every bill.
		assertEquals(0, list.getAdapter().getCount());

		box.setText("WATER");
		// Water's row id is passed as the item id and must come back as the string "_id" extra.
		list.performItemClick(null, 0, water);
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(AddEvent.class.getName(), edit.getComponent().getClassName());
		assertEquals("" + water, edit.getStringExtra("_id"));
		shadowOf(list).populateItems();
		list.getChildAt(0).performLongClick();
		// Item 0 of the long-press dialog reopens the same bill for editing; item 1 further down
		// deletes it, which the query confirms.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("" + water, shadowOf(screen).getNextStartedActivity().getStringExtra("_id"));
		list.getChildAt(0).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Cursor c = cr.query(Event.CONTENT_URI, null, "_id = ?", new String[] { "" + water }, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void aQuoteInTheTextIsSearchedLiterally() {
		bill("O'Neil rent", "");
		bill("Neil", "");
		Search screen = Robolectric.buildActivity(Search.class).setup().get();
		((EditText) screen.findViewById(R.id.search)).setText(" o'neil ");
		// The match holds only if the leading space is dropped and the apostrophe is taken as a
		// plain character, so "Neil" stays out.
		assertEquals("O'Neil rent;", titles(screen.findViewById(R.id.event_list)));
	}
}
