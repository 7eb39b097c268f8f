package com.telnevex.android.billreminder.trail;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.telnevex.android.billreminder.trail.add.AddCategory;
import com.telnevex.android.billreminder.trail.add.AddTemplate;
import com.telnevex.android.billreminder.trail.db.Category;

public class CategoryList extends Activity {

	/**
	 * SimpleCursorAdapter needs the "_id" column, and the COLUMN_INDEX constants below depend on
	 * this column order.
	 */
	public static final String[] PROJECTION = new String[] { "_id",
			Category.CATEGORY_NAME, Category.CREATED_DATE, Category.COLOR,
			Category.CATEGORY_DESCRIPTION, Category.CATEGORY_TYPE };

	private ListView listView;
	private SimpleCursorAdapter adapter;

	/**
	 * These are positions in PROJECTION: 1 is the name, 2 the created date, 3 the color.
	 * Reordering PROJECTION means updating them.
	 */
	private static final int COLUMN_INDEX_NAME = 1;
	private static final int COLUMN_INDEX_DATE = 2;
	private static final int COLUMN_INDEX_COLOR = 3;
	Button addCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_layout);

		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// If the ad view cannot be set up, the error is only logged and the rest of the screen
		// still gets built.
		try {
			mAdView = (AdView) findViewById(R.id.adView);
			// The ad stays hidden until one loads and is hidden again if a load fails, so an empty
			// banner never takes up space.
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}

				public void onAdFailedToLoad(int errorCode) {
					mAdView.setVisibility(View.GONE);
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}catch (Exception e){
			e.printStackTrace();
		}

		final Intent intent = getIntent();

		// If no data was given in the intent, use the default content provider.
		if (intent.getData() == null) {
			// Both context-menu handlers build item URIs from getIntent().getData(), so this
			// default must be set before any menu can open.
			intent.setData(Category.CONTENT_URI);
		}

		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText(R.string.category);

		Button add = (Button) findViewById(R.id.add);
		add.setVisibility(View.GONE);

		Button backButton = (Button) findViewById(R.id.style);
		// The back button only appears when the preference asks for it. Otherwise it is removed
		// from the layout.
		if (Preferences.getIsShownBackButton(this.getBaseContext())) {
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			backButton.setVisibility(View.GONE);
		}

		listView = (ListView) findViewById(R.id.list);

		addCategory = (Button) findViewById(R.id.add_to_list);
		addCategory.setText(R.string.add_category);

		String[] columnsToDisplay = new String[] { Category.CATEGORY_NAME };
		// managedQuery ties this cursor to the activity's lifecycle.
		Cursor c = managedQuery(Category.CONTENT_URI, PROJECTION, // Pick the
																	// fields
																	// back
				null, null, // with no selection
				Category.DEFAULT_SORT_ORDER); // use default sort order

		adapter = new SimpleCursorAdapterCategoryList(this,
				R.layout.list_item, c, columnsToDisplay, new int[] {
						android.R.id.text1, android.R.id.text2 });

		listView.setAdapter(adapter);
		listView.setBackgroundColor(Color.rgb(255, 255, 255));

		ColorDrawable divider = new ColorDrawable(getResources().getColor(
				R.color.list_divider));
		listView.setDivider(divider);
		// Height for divider
		listView.setDividerHeight(1);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				Intent intent = new Intent(getBaseContext(), AddTemplate.class);
				// The ID goes in as a String extra, so the receiving screen has to read a String,
				// not a long.
				intent.putExtra("_id", "" + id);
				startActivity(intent);
			}
		});

		listView.setOnCreateContextMenuListener(this);

		// This replaces the listener set above, so a tap on a row opens AddCategory with the row's
		// _id, never AddTemplate.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				Intent intent = new Intent(getBaseContext(), AddCategory.class);
				intent.putExtra("_id", "" + id);
				startActivity(intent);
			}
		});

		// ---------Add Category---------

		addCategory.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(getBaseContext(), AddCategory.class);
				startActivity(intent);
			}

		});

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;

		// Menus opened from something other than an adapter row carry no row ID, so no menu is
		// built for them.
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		} catch (ClassCastException e) {
			return;
		}

		// Inflate menu from XML resource

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);
		// Appends the selected category's ID to the URI sent with the incoming
		// Intent.
		Uri allCategoryUri = getIntent().getData();
		Uri categoryUri = Uri.withAppendedPath(allCategoryUri, Integer
				.toString((int) info.id));

		// Add alternative intent options for the selected category.

		Intent intent = new Intent(null, categoryUri);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// This adds items for activities that accept the row URI with CATEGORY_ALTERNATIVE, with
		// ListStyle given as the caller.
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, ListStyle.class), null, intent, 0,
				null);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;

		try {
			// Casts the incoming data object into the type for AdapterView
			// objects.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {

			// Returning false lets other handlers deal with an item that has no row info.
			return false;
		}

		Uri allCategoryUri = getIntent().getData();
		// Appends the selected category's ID to the URI sent with incoming Intent.
		Uri categoryUri = ContentUris.withAppendedId(allCategoryUri, info.id);

		// Gets the menu item's ID and compares it to known actions.
		switch (item.getItemId()) {

		case R.id.context_delete:
			// The last remaining category cannot be deleted.
			Cursor cursor = managedQuery(getIntent().getData(), // Use the
																// content URI
																// of the
																// intent.
					PROJECTION, // Return the category columns.
					null, // No where clause, return all records.
					null, // No where clause, therefore no where column values.
					Category.DEFAULT_SORT_ORDER // Use the default sort order.
					);
			// The query has no selection, so the count covers every category. When it is exactly 1
			// the delete is refused and the user gets a message.
			if (cursor.getCount() == 1) {
				Toast.makeText(getBaseContext(),
						R.string.delete_error_only_one_category,
						Toast.LENGTH_SHORT).show();

			} else {
				// The ID is already part of the URI, so no selection is needed to remove just this
				// row.
				getContentResolver().delete(
						categoryUri, // The URI of the provider
						null, // No where clause is needed, since only a single
								// category ID is sent in
						null // No where clause is used, so no where arguments
								// are needed.
				);
			}

			return true;
		case R.id.context_edit:
			Intent intent = new Intent(getBaseContext(), AddCategory.class);
			intent.putExtra("_id", "" + info.id);
			startActivity(intent);
			return true;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	AdView mAdView;
}
