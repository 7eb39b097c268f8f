/*
 * Lets the user create a new bill category or edit an existing one, depending on whether the
 * launching intent carries an "_id" extra that matches a stored row. When a row is found, onCreate
 * fills the fields and sets is_update and Id. The save button then calls updateCategory instead of
 * saveCategory, and the delete entry is offered both in an overflow popup and in the options menu.
 * Both save paths reject an empty name or a name another category already has, then write through
 * the content resolver and finish. Both delete paths refuse to remove the last remaining category.
 */
package com.telnevex.android.billreminder.trail.add;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevex.android.billreminder.trail.CategoryList;
import com.telnevex.android.billreminder.trail.Preferences;
import com.telnevex.android.billreminder.trail.R;
import com.telnevex.android.billreminder.trail.Utils;
import com.telnevex.android.billreminder.trail.db.Category;
import com.telnevex.android.billreminder.trail.db.DateSerializer;

import java.util.ArrayList;
import java.util.List;

public class AddCategory extends Activity implements AdapterView.OnItemClickListener
{
	/**
	 * Set only when the "_id" extra matches a stored row; it chooses update over insert on save
	 * and decides whether delete is offered at all.
	 */
	boolean is_update = false;
	/**
	 * Row id of the category being edited, or 0 for a new one; it is appended to the content URI
	 * for update and delete, and excluded from the duplicate-name check in updateCategory.
	 */
	long Id = 0;
	EditText categoryName;
	EditText categoryDescription;
	Button save, cancel;

	private Resources resources;
	PopupWindow menuPopup;
	/**
	 * Each entry has the form "label::stringResourceId"; menuAdapter shows the part before "::"
	 * and onItemClick parses the part after it back into an id.
	 */
	String[] popUpContents;
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_category);

		final Intent intent = getIntent();

		// Gives every later query, and each withAppendedId call, a category URI to build on when
		// the caller supplied none.
		if (intent.getData() == null)
		{
			intent.setData(Category.CONTENT_URI);
		}

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.category);
		Button addButton = (Button) findViewById(R.id.add);
		addButton.setVisibility(View.GONE);

		Button backButton = (Button) findViewById(R.id.style);

		if (Preferences.getIsShownBackButton(getBaseContext()))
		{
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		} else
		{
			backButton.setVisibility(View.GONE);
		}
		resources = getResources();

		categoryName = (EditText) findViewById(R.id.category_name);
		categoryDescription = (EditText) findViewById(R.id.category_description);

		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);

		// If no row matches the given id, the screen silently stays in add mode with empty fields.
		if (intent.hasExtra("_id"))
		{
			String category_id = getIntent().getStringExtra("_id");

			String[] projection =
			{ "_id", Category.CATEGORY_NAME, Category.CATEGORY_TYPE, Category.CATEGORY_DESCRIPTION };
			String selection = "_id = ?";
			String[] selectionArgs =
			{ category_id };

			// managedQuery ties the cursor's lifetime to this activity, so it is never closed
			// here.
			Cursor mCursor = managedQuery(getIntent().getData(), projection, selection, selectionArgs, Category.DEFAULT_SORT_ORDER);

			if (mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();
				is_update = true;
				categoryName.setText(mCursor.getString(mCursor.getColumnIndex(Category.CATEGORY_NAME)));
				categoryDescription.setText(mCursor.getString(mCursor.getColumnIndex(Category.CATEGORY_DESCRIPTION)));
				Id = mCursor.getLong(mCursor.getColumnIndex("_id"));
				// The button label switches to "update" only once a row has actually loaded.
				save.setText(resources.getString(R.string.update));
			}
		}

		save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (is_update)
				{
					updateCategory();
				} else
				{
					saveCategory();
				}
			}

		});

		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				finish();
			}

		});

		// When editing an existing category, offer delete through the overflow popup
		if (is_update)
		{

			// The single entry joins the localized delete label with the integer id of
			// R.string.menu_delete, so a click can be matched back to the action without relying
			// on position.
			List<String> contents = new ArrayList<String>();
			contents.add(getString(R.string.menu_delete) + "::" + R.string.menu_delete);

			popUpContents = new String[contents.size()];
			contents.toArray(popUpContents);
			// initialize pop up window
			menuPopup = menuPopup();

			// button on click listener for overflow menu of popup window
			TextView add = (TextView) findViewById(R.id.add);
			// Reuses the title-bar add view, hidden earlier as a Button, as the overflow anchor
			// when editing.
			add.setBackgroundResource(R.drawable.ic_action_overflow);
			add.setVisibility(View.VISIBLE);
			add.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// show the list view as dropdown
					menuPopup.showAsDropDown(v, -1, 0);

				}
			});

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		// Inflate the currently selected menu XML resource.
		menu.clear();
		getMenuInflater().inflate(R.menu.event_option_menu, menu);

		// Append to the Menu any Activities that are present on the system.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// Appends any activities that can handle this data URI under CATEGORY_ALTERNATIVE, with
		// AddEvent as the calling component.
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, AddEvent.class), null, intent, 0, null);

		// If this is a new category then disable the delete menu item
		if (this.is_update == false)
		{
			// Delete exists in the menu resource, so for a new category it must be both disabled
			// and hidden.
			MenuItem delete = menu.findItem(R.id.menu_delete);
			delete.setEnabled(false);
			delete.setVisible(false);
		}

		// Sharing is never offered for categories
		MenuItem share = menu.findItem(R.id.menu_share);
		share.setEnabled(false);
		share.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		// Built before the switch; for a new category Id is 0, but delete is hidden in that case.
		Uri categoryUri = ContentUris.withAppendedId(getIntent().getData(), Id);
		switch (item.getItemId())
		{
			case R.id.menu_delete:
			{
				Cursor mCursor = managedQuery(getIntent().getData(), CategoryList.PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
				// Counts every category; with exactly one left the delete is refused, so at least
				// one category always remains.
				if (mCursor.getCount() == 1)
				{
					Toast.makeText(getBaseContext(), R.string.delete_error_only_one_category, Toast.LENGTH_SHORT).show();

					return true;
				} else
				{	
					
					getContentResolver().delete(categoryUri, null, null);

					finish();
					return true;
				}
			}

			case R.id.menu_cancel:
			{
				finish();
				return true;
			}
			case R.id.menu_save:
			{
				// Routes through the save button's listener, so the menu follows the same
				// insert-or-update branch.
				save.performClick();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	public void saveCategory()
	{
		String categoryname = categoryName.getText().toString().trim();

		if (categoryname.length() == 0)
		{
			Toast.makeText(getBaseContext(), R.string.category_name_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		// Doubles single quotes so the name can sit inside a quoted SQL literal, e.g. Tom's
		// becomes Tom''s; the LIKE has no wildcards added, so it compares against the whole stored
		// name.
		categoryname = categoryname.replaceAll("'", "''");
		String where = Category.CATEGORY_NAME + " LIKE '" + categoryname + "'";

		Cursor Cur = managedQuery(getIntent().getData(), new String[]
		{ "_id" }, where, null, Category.DEFAULT_SORT_ORDER);

		if (Cur.getCount() > 0)
		{
			Toast.makeText(getBaseContext(), R.string.category_name_exists, Toast.LENGTH_SHORT).show();
			return;
		}
		// Re-reads the raw trimmed text so the stored name keeps its original apostrophes; the
		// escaped copy was only for the where clause.
		categoryname = categoryName.getText().toString().trim();
		
		DateSerializer ds = new DateSerializer();

		ContentValues values = new ContentValues();
		values.put(Category.CATEGORY_NAME, categoryname);
		values.put(Category.CATEGORY_DESCRIPTION, categoryDescription.getText().toString());
		values.put(Category.CREATED_DATE, ds.getSerializedDate());

		// Inserts against Category.CONTENT_URI itself, not the intent's data URI.
		getContentResolver().insert(Category.CONTENT_URI, values);

		Toast.makeText(getBaseContext(), resources.getString(R.string.category_added), Toast.LENGTH_SHORT).show();

		finish();
	}

	public void updateCategory()
	{
		String categoryname = categoryName.getText().toString().trim();

		if (categoryname.length() == 0)
		{
			Toast.makeText(getBaseContext(), resources.getString(R.string.category_name_empty), Toast.LENGTH_SHORT).show();
			return;
		}

		categoryname = categoryname.replaceAll("'", "''");
		// The _id != Id term leaves out the row being edited, so saving a category under its own
		// unchanged name is not reported as a duplicate.
		String where = Category.CATEGORY_NAME + " LIKE '" + categoryname + "'"
			+ " AND _id != " + Id;

		Cursor Cur = managedQuery(getIntent().getData(), new String[]
		{ "_id" }, where, null, Category.DEFAULT_SORT_ORDER);
		if (Cur.getCount() > 0)
		{
			Toast.makeText(getBaseContext(), resources.getString(R.string.category_name_exists), Toast.LENGTH_SHORT).show();
			return;
		}

		DateSerializer ds = new DateSerializer();
		categoryname = categoryName.getText().toString().trim();
		ContentValues values = new ContentValues();
		values.put(Category.CATEGORY_NAME, categoryname);
		values.put(Category.CATEGORY_DESCRIPTION, categoryDescription.getText().toString());
		// An update also rewrites CREATED_DATE with the current serialized date.
		values.put(Category.CREATED_DATE, ds.getSerializedDate());

		Uri categoryUri = ContentUris.withAppendedId(getIntent().getData(), Id);

		getContentResolver().update(categoryUri, values, null, null);

		Toast.makeText(getBaseContext(), resources.getString(R.string.category_updated), Toast.LENGTH_SHORT).show();

		finish();
	}

	/**
	 * Reads popUpContents when the adapter is built, so the array must be filled before this is
	 * called, as onCreate does.
	 */
	public PopupWindow menuPopup()
	{

		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listView = new ListView(this);

		// set our adapter and pass our pop up window contents
		listView.setAdapter(menuAdapter(popUpContents));
		listView.setScrollingCacheEnabled(false);

		// set the item click listener
		listView.setOnItemClickListener(this);

		// some other visual settings
		popupWindow.setFocusable(true);
		// The fixed width of 160 dp is converted to pixels for the current screen density.
		popupWindow.setWidth(Utils.getPixelsFromDips(160, getResources()));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listView);

		return popupWindow;
	}

	private ArrayAdapter<String> menuAdapter(final String menuItems[])
	{

		// Builds a fresh TextView for every row, ignoring convertView; the label becomes its text
		// and the resource id string becomes its tag, which onItemClick reads back.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuItems)
		{

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{

				// setting the ID and text for every items in the list
				final String value = getItem(position);
				final String[] split = value.split("::");

				// visual settings for the list item
				TextView listItem = new TextView(AddCategory.this);

				listItem.setText(split[0]);
				listItem.setTag(split[1]);
				listItem.setTextSize(20);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);

				return listItem;

			}
		};

		return adapter;
	}

	// set the click listener for popup window items
	@Override
	public void onItemClick(AdapterView<?> par, View view, int pos, long id)
	{
		// The cast holds because menuAdapter creates each row view with AddCategory.this as its
		// context.
		final AddCategory activity = (AddCategory) view.getContext();
		final Animation animAlpha = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
		animAlpha.setDuration(10);
		view.startAnimation(animAlpha);
		activity.menuPopup.dismiss();
		// Parses the tag set by menuAdapter back into the resource id, so "label::id" must keep a
		// numeric part after "::".
		final int menu_id = Integer.parseInt(((TextView) view).getTag().toString());
		if (menu_id == R.string.menu_delete)
		{
			// Applies the same last-category rule as the options-menu delete.
			Cursor mCursor = managedQuery(getIntent().getData(), CategoryList.PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
			if (mCursor.getCount() == 1)
			{
				Toast.makeText(getBaseContext(), R.string.delete_error_only_one_category, Toast.LENGTH_SHORT).show();
				return;
			}
			Uri categoryUri = ContentUris.withAppendedId(getIntent().getData(), Id);
			getContentResolver().delete(categoryUri, null, null);
			finish();
		}

	}

}
