/*
 * Shows the bill overview screen as an expandable list, locked behind an optional password dialog.
 * onCreate sets up the toolbar buttons. It then either calls loadContent at once or shows the
 * password dialog. On a match the dialog's button calls loadContent; on a mismatch it reruns
 * onCreate so an error message shows. loadContent queries status 2 events that are overdue or fall
 * within the upcoming-days window, binds them to SimpleCursorOverviewList, and can show a paid
 * balance. isPasswordDialogVisible stops onResume from loading the list behind the dialog, and the
 * context and options menus lead to delete, edit and the other screens.
 */
package com.telnevex.android.billreminder.trail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevex.android.billreminder.trail.add.AddEvent;
import com.telnevex.android.billreminder.trail.db.DBProvider;
import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.db.Event;

import java.util.Calendar;
import java.util.Locale;

public class Overview extends ExpandableListActivity {
	Dialog passwordDialog;
	EditText passwordText;
	Context context;
	/**
	 * Set after a wrong password so the rebuilt dialog shows the incorrect-password text and the
	 * hint toast. It is cleared on a match, and onResume clears it when a load fails.
	 */
	boolean isIncorrectPassword = false;
	/**
	 * True while the password dialog is on screen. onResume skips loadContent while it is set.
	 */
	boolean isPasswordDialogVisible = false;
	ExpandableListView listView;
	AlertDialog.Builder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.main);
		final Intent intent = getIntent();
		// The menus build event URIs from the intent data, so a default URI is filled in when the
		// launching intent carries none.
		if (intent.getData() == null) {
			intent.setData(Event.CONTENT_URI);
		}

		Button recursiveIconButton = (Button) findViewById(R.id.recursive_icon);
		recursiveIconButton.setVisibility(View.VISIBLE);
		recursiveIconButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Toast.makeText(context, R.string.recursive_message, Toast.LENGTH_SHORT).show();
			}			
		});
		
		Button addButton = (Button) findViewById(R.id.add);
		Button styleButton = (Button) findViewById(R.id.style);

		styleButton.setVisibility(View.GONE);

		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent(getBaseContext(), AddEvent.class);

				startActivity(i);
			}
		});

		// if password is not set, then continue to main page
		String password = Preferences.getPassword(this.getBaseContext());
		// Only a null password skips the lock; any other value leads to the dialog.
		if (password == null) {
			loadContent();
		} else {
			// if password is set,
			// then open login page
			if (!isPasswordDialogVisible) {

				// authentication dialog
				passwordDialog = new Dialog(context, R.style.FullHeightDialog);
				passwordDialog.setContentView(R.layout.password_dialog);
				// Not cancelable, so a touch outside does not dismiss it; the back key is handled
				// by the key listener below.
				passwordDialog.setCancelable(false);
				((TextView) passwordDialog.findViewById(R.id.title)).setText(R.string.security);
				final TextView messageViewLabel = (TextView) passwordDialog
						.findViewById(R.id.tvmessagedialogtext);
				passwordText = ((EditText) passwordDialog.findViewById(R.id.passwordtext));
				Button passwordButton = (Button) passwordDialog
						.findViewById(R.id.bmessageDialogYes);

				// if password is incorrect then show error or show message to
				// enter password
				if (isIncorrectPassword) {
					messageViewLabel.setText(R.string.incorrect_password);
				} else {
					messageViewLabel.setText(R.string.enter_password);
				}
				// mask the password
				passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {

						// Back finishes the activity instead of revealing the list, and returning
						// false leaves the key event unconsumed.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (isPasswordDialogVisible) {
								passwordDialog.dismiss();
							}
							finish();
						}
						return false;
					}
				});

				passwordButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// check the password
						if (passwordText.getText().toString()
								.equals(Preferences.getPassword(getBaseContext()))) {
							passwordDialog.dismiss();
							loadContent();
							isIncorrectPassword = false;
							isPasswordDialogVisible = false;
						} else {
							// On a mismatch onCreate runs again with the error flag set. This
							// reapplies the layout and listeners and builds a new dialog with the
							// incorrect-password text.
							passwordDialog.dismiss();
							isIncorrectPassword = true;
							isPasswordDialogVisible = false;
							onCreate(null);
						}
					}
				});

				passwordDialog.show();
				// Set after show; onResume runs after onCreate and sees the flag, so it does not
				// load the list under the dialog.
				isPasswordDialogVisible = true;
				// The hint is shown only after a failed attempt, and only when one is stored and
				// is not empty.
				if (isIncorrectPassword) {
					String hint = Preferences.getPasswordHint(context);
					if (hint != null && hint.length() > 0) {
						Toast.makeText(context,
								getResources().getString(R.string.hint) + " : " + hint,
								Toast.LENGTH_LONG).show();
					}
				}
			}

		}
	}

	/**
	 * Refreshes auto-pay events, then rebuilds the adapter, list listeners and balance row. It
	 * runs again on resume, on a new intent and after a delete, so the list follows the current
	 * data.
	 */
	void loadContent() {
		Utils.updateAutoPayEvents(this.getBaseContext());

		String title = Event.TITLE;
		Calendar cal = Calendar.getInstance(Locale.getDefault());

		int currentMonth = cal.get(Calendar.MONTH);
		int currentYear = cal.get(Calendar.YEAR);
		int currentDay = cal.get(Calendar.DATE);

		// The window starts at 00:00 today and ends at 23:59 today. Calendar.MONTH is zero-based
		// and is passed unchanged.
		DateSerializer startDate = new DateSerializer(currentYear, currentMonth,currentDay, 0, 0);
		DateSerializer endDate = new DateSerializer(currentYear, currentMonth,currentDay, 23, 59);
		
		long timeInterval = 0;
		long upcomingBillDays = Preferences.getUpcomingBillDays(context);
		// Adds one day of milliseconds for each upcoming day, so 3 days gives 259200000. Zero or a
		// negative setting leaves 0, so the window ends at 23:59 today.
		for(int i=1;i<=upcomingBillDays;i++){
			timeInterval = timeInterval + 24*60*60*1000;						
		}
		long endDateInMillis = endDate.getSerializedDate()+timeInterval;
		// Upcoming rows have status 2 and a date from midnight today up to, but not including, the
		// extended end.
		String upcomingBillQuery = Event.EVENT_DATE+" >= "+startDate.getSerializedDate() + " AND " +	Event.EVENT_DATE+" < "+endDateInMillis + " AND "+ Event.STATUS+" = 2";

		// Overdue rows have status 2 and a date before today. Because they are ORed with the
		// upcoming window and sorted by ascending date, overdue bills list before upcoming ones.
		String whereClause = " ( "+Event.EVENT_DATE+" < "+startDate.getSerializedDate()+" AND "+ Event.STATUS+" = 2 ) OR ( "+upcomingBillQuery+" )";
		String sort_order = Event.EVENT_DATE +" ASC ";

		Cursor cusExpense = getContentResolver().query(Event.CONTENT_URI, CalendarStyle.PROJECTION,
				whereClause, null, sort_order);

		listView = getExpandableListView();
		try{
			setListAdapter(new SimpleCursorOverviewList(this, cusExpense));
		}catch (Exception e) {
		}
		// The adapter has copied the rows, so the cursor is closed here.
		cusExpense.close();
		// Registers the activity so long-presses on rows reach onCreateContextMenu.
		listView.setOnCreateContextMenuListener(this);
		ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
		listView.setDivider(list_divider);
		listView.setDividerHeight(1);
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){

			public void onGroupExpand(int groupPosition) {
				
			}
			
		});
		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){

			public void onGroupCollapse(int groupPosition) {
			}
			
		});
		// A tapped child passes its row id as a string extra under _id, the same extra the context
		// Edit item uses.
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				
				Intent i = new Intent(getBaseContext(), AddEvent.class);
				i.putExtra("_id", "" + id);
				startActivity(i);
				return true;
			}
			
		});
		// Every scroll state change, whether idle, fling or touch scroll, requests focus from
		// touch on the list; onScroll does nothing.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					listView.requestFocusFromTouch();
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					listView.requestFocusFromTouch();
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					listView.requestFocusFromTouch();
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		boolean isShowBalance = Preferences.getIsShowBalance(context);
		RelativeLayout balance_layout = (RelativeLayout) findViewById(R.id.balance_layout);
		if(isShowBalance){
			
			TextView balance = (TextView)findViewById(R.id.balance);
			double tot_paid_receivable = DBProvider.getTotalAmount(context, 1, 2);
			double tot_paid_payable = DBProvider.getTotalAmount(context, 1, 1);
			// The balance is tot_paid_receivable minus tot_paid_payable. For example, 500 minus
			// 320 gives 180 in the receivable colour; exactly 0 shows black and a negative shows
			// the payable colour.
			double balAmount = tot_paid_receivable - tot_paid_payable;
			// The double is turned into a string before formatting, so 180.0 is passed as "180.0".
			balance.setText(Preferences.getFormattedCurrency(context, ""+balAmount));
			if(balAmount>0)
				balance.setTextColor(getResources().getColor(R.color.receivable));
			else if(balAmount==0)
				balance.setTextColor(Color.BLACK);
			else
				balance.setTextColor(getResources().getColor(R.color.payable));
		}else{
			// With the balance setting off, the whole balance row is hidden.
			balance_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		ExpandableListView.ExpandableListContextMenuInfo info;
		try {
			info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		// The packed position is decoded to tell group headers from child rows.
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
		// Only create a context menu for child items
		if (type != ExpandableListView.PACKED_POSITION_TYPE_CHILD)
			return;

		// Inflate the menu from xml
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);

		// Setup the menu header
		menu.setHeaderTitle("");

		// Alternative actions are looked up for this event's URI, and the id is cast to int to
		// form the path segment.
		final Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), Integer
				.toString((int) info.id)));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this,
				com.telnevex.android.billreminder.trail.db.Event.class), null, intent, 0, null);
	}
	

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info;
		try {
			info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}

		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
		// Only handle child items
		if (type != ExpandableListView.PACKED_POSITION_TYPE_CHILD)
			return false;
		// Builds the single-event URI from the intent data and the long-pressed row id.
		Uri eventUri = ContentUris.withAppendedId(getIntent().getData(), info.id);

		switch (item.getItemId()) {
		case R.id.context_delete: {
			// After the delete the list is rebuilt and widgets are told to refresh, so neither
			// keeps showing the removed event.
			getContentResolver().delete(eventUri, null, null);
			loadContent();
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

	/**
	 * Broadcasts an update to WidgetProvider carrying the ids of every widget currently placed for
	 * it.
	 */
	void updateWidget() {
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try{
			// Reloads the list unless the password dialog is up. If loading throws, the error flag
			// is cleared and onCreate runs again to rebuild the screen.
			if (!isPasswordDialogVisible)
				loadContent();
		}catch (Exception e) {
			isIncorrectPassword = false;
			onCreate(null);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is stored first, so later getIntent calls in the menus see its data.
		setIntent(intent);
		loadContent();

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and inflated again each time, so the lock item follows the current
		// password setting.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_options_menu, menu);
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

		// The today and go-to-date items have no use on this list, so they are hidden and
		// disabled.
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
		case R.id.menu_lock: {
			// Lock just finishes the activity; a fresh launch goes through onCreate and its
			// password check again.
			finish();
			return true;
		}
		case R.id.menu_add_event:
			startActivity(new Intent(getBaseContext(), AddEvent.class));
			return true;
		case R.id.menu_preferences:
			startActivity(new Intent(this, Preferences.class));
			return true;
		case R.id.menu_templates:
			startActivity(new Intent(this, Templates.class));
			return true;
		case R.id.menu_categories:
			startActivity(new Intent(this, CategoryList.class));
			return true;
		case R.id.menu_search:
			startActivity(new Intent(this, Search.class));
			return true;
		case R.id.menu_statistics:
			startActivity(new Intent(this, Statistics.class));
			return true;
		case R.id.menu_export:
			startActivity(new Intent(this, Export.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
