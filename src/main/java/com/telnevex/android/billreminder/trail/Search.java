/*
 * Searches events by title or description as the user types and lists the matches, with
 * tap-to-edit and an edit/delete context menu. It starts from a managed cursor that matches
 * nothing. Each text change runs a new managed query and swaps that cursor into the adapter. The
 * no-results label shows only when text is present. The clear icon empties the field, which fires
 * the same watcher and returns to the empty query. Deletes refresh home-screen widgets through
 * updateWidget.
 */
package com.telnevex.android.billreminder.trail;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.telnevex.android.billreminder.trail.add.AddEvent;
import com.telnevex.android.billreminder.trail.db.Event;

public class Search extends Activity {

	/**
	 * Holds the current result cursor, which the text watcher replaces on every edit.
	 */
	private SimpleCursorAdapter mAdapter;
	EditText searchEditText;
	ListView listView;
	ImageView clearSearchBox;
	TextView noEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		final Intent intent = getIntent();
		if (intent.getData() == null) {
			intent.setData(Event.CONTENT_URI);
		}
		((TextView) findViewById(R.id.title)).setText(R.string.search);
		Button recursiveIconButton = (Button) findViewById(R.id.recursive_icon);
		Button addButton = (Button) findViewById(R.id.add);
		Button styleButton = (Button) findViewById(R.id.style);
		addButton.setVisibility(View.GONE);
		styleButton.setVisibility(View.GONE);
		recursiveIconButton.setVisibility(View.GONE);
		noEvent = (TextView) findViewById(R.id.no_event);
		
		searchEditText = (EditText) findViewById(R.id.search);
		clearSearchBox = (ImageView) findViewById(R.id.clear_search_box);
		listView = (ListView) findViewById(R.id.event_list);

		// Only the title column is listed in from, while to lists two view ids.
		final String[] projection = { Event.TITLE };
		// Start with a cursor that matches no event.
		Cursor emptyCursor = this.managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION,
				"_id = -1", null, Event.DEFAULT_SORT_ORDER);
		emptyCursor.moveToFirst();
		mAdapter = new SimpleCursorAdapterEventList(this, R.layout.list_item, emptyCursor, true,
				projection, new int[] { android.R.id.text1, android.R.id.text2 });

		// Set the adapter for the list view
		listView.setAdapter(mAdapter);
		listView.setBackgroundColor(Color.rgb(255, 255, 255));
		ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
		listView.setDivider(list_divider);
		listView.setDividerHeight(1);
		// Open the clicked event for editing
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// A tapped row passes its id as a string extra under _id, as the context Edit item
			// does.
			public void onItemClick(AdapterView parent, View view, int position, long id) {

				Intent i = new Intent(getBaseContext(), AddEvent.class);
				i.putExtra("_id", "" + id);
				startActivity(i);

			}
		});
		// Register the context menu for the list view
		listView.setOnCreateContextMenuListener(this);

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable sequence) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before,
					int count) {
				// An empty field hides both the clear icon and the no-results label.
				if (searchEditText.getText().toString().equals(""))
				{
					clearSearchBox.setVisibility(View.GONE);
					noEvent.setVisibility(View.GONE);
				}
				else
					clearSearchBox.setVisibility(View.VISIBLE);
				int length = searchEditText.getText().length();
				String searchText = searchEditText.getText().toString();
				// The default filter matches nothing, so clearing the field empties the list.
				String where = "_id = -1";

				if (length > 0) {
					// Trimming happens after the length check. Spaces-only input therefore still
					// queries with '%%', which matches any row with a non-null title or
					// description.
					searchText = searchText.trim();

					// Escaping single quotes, so don't trigger injection
					// vulnerability
					searchText = searchText.replaceAll("'", "''");
					where = Event.TITLE + " LIKE " + "'%" + searchText + "%'" + " OR "+Event.DESCRIPTION+" LIKE '%" + searchText + "%'";
				}
				Cursor old = mAdapter.getCursor();
				// The old cursor is released from activity management; changeCursor below then
				// closes it.
				stopManagingCursor(old);
				Cursor newResults = Search.this.managedQuery(getIntent().getData(),
						CalendarStyle.PROJECTION, where, null, Event.DEFAULT_SORT_ORDER);
				// The no-results label appears only for non-empty text with zero rows.
				if (newResults.getCount()==0){
					if(length>0)
						noEvent.setVisibility(View.VISIBLE);
				}else{
					noEvent.setVisibility(View.GONE);
				}
				mAdapter.changeCursor(newResults);
				mAdapter.notifyDataSetChanged();
			}
		});
		clearSearchBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearSearchBox.setVisibility(View.GONE);
				// Setting empty text fires onTextChanged, which runs the match-nothing query and
				// hides the label.
				searchEditText.setText("");
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		// Inflate the menu from xml
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);

		final Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), Integer
				.toString((int) info.id)));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// Alternative actions are looked up for the event's URI against the ListStyle component.
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this,
				com.telnevex.android.billreminder.trail.ListStyle.class), null, intent, 0, null);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}
		Uri eventUri = ContentUris.withAppendedId(getIntent().getData(), info.id);

		switch (item.getItemId()) {
		case R.id.context_delete: {
			// Deletes the event, then broadcasts a widget update.
			getContentResolver().delete(eventUri, null, null);
			updateWidget();
			return true;
		}

		case R.id.context_edit: {
			Intent i = new Intent(getBaseContext(), AddEvent.class);
			i.putExtra("_id", "" + info.id);

			startActivity(i);
			return true;
		}

		}
		return super.onContextItemSelected(item);
	}

	void updateWidget() {
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Same menu as the overview screen: the lock item follows the password setting, and the
		// today and go-to items are hidden.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_options_menu, menu);

		// Generate any additional actions that can be performed on the
		// overall list. In a normal install, there are no additional
		// actions found here, but this allows other applications to extend
		// our menu with their own actions.
		final Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this,
				CalendarStyle.class), null, intent, 0, null);

		String password = Preferences.getPassword(this.getBaseContext());
		if (password == null) {
			MenuItem lock = menu.findItem(R.id.menu_lock);
			lock.setEnabled(false);
			lock.setVisible(false);
		} else {
			MenuItem lock = menu.findItem(R.id.menu_lock);
			lock.setEnabled(true);
			lock.setVisible(true);
		}

		MenuItem today = menu.findItem(R.id.menu_today);
		today.setEnabled(false);
		today.setVisible(false);
		MenuItem goto_date = menu.findItem(R.id.menu_goto);
		goto_date.setEnabled(false);
		goto_date.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Only lock is handled here; it finishes this screen, and the other items fall through to
		// the default.
		case R.id.menu_lock: {
			finish();
			return true;
		}
		}
		return super.onOptionsItemSelected(item);
	}
}
