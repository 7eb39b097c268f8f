/*
 * Drives the category screens through Robolectric against the app's content provider. It covers
 * the seeded category list, the add and edit form, context-menu edit and delete, and name
 * validation. It also checks that the final remaining category survives every delete path. Helpers
 * insert a bill, read one column of the first matching row, and open a list row's long-press
 * dialog to pick one of its items. The counts and ids asserted (20 rows, id 3 named Auto Loan, id
 * 1 named Food) come from the provider's seed data.
 */
package com.telnevex.android.billreminder.trail;

import static com.telnevex.android.billreminder.trail.add.AddEventTest.insert;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnevex.android.billreminder.trail.add.AddCategory;
import com.telnevex.android.billreminder.trail.db.Category;
import com.telnevex.android.billreminder.trail.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryListTest {
	/**
	 * Used for direct inserts and reads that bypass the screens, so assertions check what was
	 * actually stored.
	 */
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Inserts a bill tied to the given category and returns its row id, which the delete check
	 * later uses to read the bill's category back.
	 */
	private long bill(long category) {
		return insert(Event.CONTENT_URI, Event.TITLE, "Rent bill", Event.CATEGORY_ID, category);
	}

	/**
	 * Returns the first row's value for one column, or null when nothing matches; that null is how
	 * the tests assert a row was deleted. With no args, as in the count(*) query, where is null
	 * and every row counts.
	 */
	private String one(android.net.Uri uri, String col, String where, String... args) {
		Cursor c = cr.query(uri, new String[] { col }, where, args, null);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	/**
	 * Long-presses a visible row and clicks item index in the dialog that opens; the tests use
	 * index 0 for edit and 1 for delete. populateItems must run first, because getChildAt only
	 * returns rows once the list has built its children.
	 */
	private void context(ListView list, int row, int index) {
		shadowOf(list).populateItems();
		list.getChildAt(row).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
	}

	@Test
	public void job() {
		long b = bill(3);
		// setup() runs create, start and resume, so the list is filled before it is read.
		CategoryList screen = Robolectric.buildActivity(CategoryList.class).setup().get();
		ListView list = screen.findViewById(R.id.list);
		shadowOf(list).populateItems();
		// All 20 seeded categories are listed, with Auto Loan in the first row.
		assertEquals(20, list.getCount());
		assertEquals("Auto Loan", ((TextView) list.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
		screen.findViewById(R.id.add_to_list).performClick();
		// The add button only starts an Intent; the form is then built from that Intent, so it
		// runs as a real launch would.
		Intent add = shadowOf(screen).getNextStartedActivity();
		AddCategory form = Robolectric.buildActivity(AddCategory.class, add).setup().get();
		((EditText) form.findViewById(R.id.category_name)).setText("Water");
		form.findViewById(R.id.save).performClick();
		assertEquals("Category added.", ShadowToast.getTextOfLatestToast());
		// The list screen is not reloaded here, so the new row is checked directly in the
		// provider.
		assertNotNull(one(Category.CONTENT_URI, "_id", "category_name = ?", "Water"));

		// Edit from the context menu passes the category id as a String extra, and row 0 holds id
		// 3.
		context(list, 0, 0);
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals("3", edit.getStringExtra("_id"));
		// A plain tap on a row opens the edit form as well; 3 is given as the row id.
		list.performItemClick(null, 0, 3);
		edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(AddCategory.class.getName(), edit.getComponent().getClassName());
		form = Robolectric.buildActivity(AddCategory.class, edit).setup().get();
		EditText name = form.findViewById(R.id.category_name);
		assertEquals("Auto Loan", name.getText().toString());
		name.setText("Ab Loan");
		form.findViewById(R.id.save).performClick();
		assertEquals("Category updated.", ShadowToast.getTextOfLatestToast());
		assertEquals("Ab Loan", one(Category.CONTENT_URI, "category_name", "_id = ?", "3"));

		// Deleting category 3 removes its row and resets the bill that used it to category 0,
		// leaving the bill itself in place.
		context(list, 0, 1);
		assertNull(one(Category.CONTENT_URI, "_id", "_id = ?", "3"));
		assertEquals("0", one(Event.CONTENT_URI, Event.CATEGORY_ID, "_id = ?", "" + b));
	}

	/**
	 * Builds the edit form when id is given, or the add form when it is null. When name is given,
	 * it replaces the field's text before a save.
	 */
	private AddCategory form(String id, String name) {
		Intent i = new Intent();
		if (id != null) i.putExtra("_id", id);
		AddCategory form = Robolectric.buildActivity(AddCategory.class, i).setup().get();
		if (name != null) ((EditText) form.findViewById(R.id.category_name)).setText(name);
		return form;
	}

	@Test
	public void emptyAndDuplicateNamesAreRefused() {
		// A name made only of spaces counts as empty.
		form(null, "  ").findViewById(R.id.save).performClick();
		assertEquals("Please enter a category name.", ShadowToast.getTextOfLatestToast());
		// Duplicate matching ignores case: lower-case food clashes with the seeded Food.
		form(null, "food").findViewById(R.id.save).performClick();
		assertEquals("A category with this name already exists.", ShadowToast.getTextOfLatestToast());
		// Renaming id 1 to another existing name is refused too; the next two checks show that
		// neither refusal changed the table.
		form("1", "Fuel").findViewById(R.id.save).performClick();
		assertEquals("A category with this name already exists.", ShadowToast.getTextOfLatestToast());
		assertEquals("20", one(Category.CONTENT_URI, "count(*)", null));
		assertEquals("Food", one(Category.CONTENT_URI, "category_name", "_id = ?", "1"));
		// Saving a category under its own current name counts as an update, not a duplicate.
		form("1", "Food").findViewById(R.id.save).performClick();
		assertEquals("Category updated.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLastCategoryIsNotDeleted() {
		// Leaves only ids 1 and 2.
		cr.delete(Category.CONTENT_URI, "_id > ?", new String[] { "2" });
		AddCategory form = form("2", null);
		// With two categories left, deleting from the form's menu works and closes the form.
		shadowOf(form).clickMenuItem(R.id.menu_delete);
		assertTrue(form.isFinishing());
		assertNull(one(Category.CONTENT_URI, "_id", "_id = ?", "2"));
		form = form("1", null);
		// Once only id 1 remains, the menu delete is refused and the form stays open.
		shadowOf(form).clickMenuItem(R.id.menu_delete);
		assertFalse(form.isFinishing());
		assertEquals("The last category cannot be deleted.", ShadowToast.getTextOfLatestToast());
		// Resets the toast so the next assertion cannot pass on the earlier message.
		ShadowToast.reset();
		// The form's add button offers a Delete choice as well, and pick selects it from the
		// dialog shown.
		form.findViewById(R.id.add).performClick();
		CalendarStyleTest.pick(form, "Delete");
		assertFalse(form.isFinishing());
		assertEquals("The last category cannot be deleted.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		CategoryList screen = Robolectric.buildActivity(CategoryList.class).setup().get();
		// Third delete path: item 1 of the list's context menu.
		context(screen.findViewById(R.id.list), 0, 1);
		assertEquals("The last category cannot be deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals("Food", one(Category.CONTENT_URI, "category_name", null));
	}
}
