/*
 * Shows one month of events as a scrolling list with paid and unpaid totals, and lets the user
 * move between months, filter by payable or receivable, and open, add or delete events. onCreate
 * wires the views and picks the month, either the current one or the one from a "date" extra, then
 * calls updateList. Every navigation path (the arrow buttons, the date picker, the drop-down popup
 * and the options menu) changes the shared year, month or filterValue fields and then calls
 * updateList. updateList rebuilds the query, swaps the list's cursor and recomputes the totals.
 * Edits open AddEvent, while deletes go through the content resolver and are followed by a widget
 * update broadcast.
 */
package com.telnevex.android.billreminder.trail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevex.android.billreminder.trail.add.AddEvent;
import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.db.Event;
import com.telnevex.android.billreminder.trail.popup.ActionItem;
import com.telnevex.android.billreminder.trail.popup.QuickAction;
import com.telnevex.android.billreminder.trail.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * ListStyle is the activity that is invoked when bills are listed in a list format.
 */

public class ListStyle extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
 
	private static final String tag= "ListActivity";
	
	private Calendar calendar;
	private Button prevMonth;
	private TextView monthName;
	private Button nextMonth;
	
	
	private CalendarDateAdapter adapter;
	/**
	 * A value of -1 means not yet chosen; onCreate fills month, year and date from the calendar
	 * only while month is still -1. Because onResume runs onCreate again, this keeps the month the
	 * user navigated to instead of jumping back to the current one.
	 */
	private int month= -1;
	private int year = -1;
	/**
	 * Day of month, used only as the initial day of the "go to" date picker; the other pickers
	 * always start on day 1.
	 */
	private int date=-1;
	
	private TextView paidAmount;
	private TextView unpaidAmount;
	
	ListView listView;
	/**
	 * Cursor currently behind listView, kept so updateList can release it when a newer query
	 * replaces it.
	 */
	Cursor listCursor;
	Context context;
	/**
	 * One of CalendarStyle.ID_ALL, ID_PAYABLE or ID_RECEIVABLE, loaded from and saved to
	 * Preferences; updateList and updateFilterIcon both read it.
	 */
	int filterValue;
	
	Button addButton;
	Button listStyle;
	
	Resources resources;

	/**
	 * Shared by the header tap, the menu and the popup "go to" item. Only year and month are taken
	 * from the picker; the chosen day is ignored and the date field is left as it was.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener(){

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			ListStyle.this.year = year;
			ListStyle.this.month = monthOfYear;
			
			ListStyle.this.updateList();
		}
        
    };
	
    /** Called when the activity is created, and again from onResume. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.bills_list_view);
        
        // If the Intent data from the caller isn't anything we know,
        // Then assume it is data we want to list.
        Intent intent = getIntent();
        if (intent.getData() == null) {
            // The data URI set here is later the base for the delete URIs and the
            // alternative-action menu intents, so it must be set before those run.
            intent.setData(Event.CONTENT_URI);
        }
        
        resources = getResources();
		 
		context = this;
		filterValue = Preferences.getListTypeVisible(this);
				
		calendar = Calendar.getInstance(Locale.getDefault());

		if (month == -1) {
			month = calendar.get(Calendar.MONTH);
			year = calendar.get(Calendar.YEAR);
			date = calendar.get(Calendar.DAY_OF_MONTH);
		}
				
		prevMonth = (Button) this.findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);

		monthName = (TextView) this.findViewById(R.id.currentMonth);
		
		nextMonth = (Button) this.findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);
		
		Button recursive = (Button)findViewById(R.id.recursive_icon);
		recursive.setVisibility(View.VISIBLE);
		recursive.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Toast toast = Toast.makeText(context, R.string.recursive_message, Toast.LENGTH_SHORT);				
				toast.show();
			}
		});

		addButton = (Button) this.findViewById(R.id.add);
		listStyle = (Button) this.findViewById(R.id.style);
		listView = (ListView)findViewById(R.id.event_list);
		
		paidAmount = (TextView)this.findViewById(R.id.paid);
		unpaidAmount = (TextView)this.findViewById(R.id.unpaid);
		
		// The extra is a decimal string of a serialized date, and a non-numeric value makes
		// Long.parseLong throw. When present it overrides the month on every run of onCreate,
		// including the one triggered from onResume.
		if(intent.hasExtra("date")) {
			long d = Long.parseLong(intent.getStringExtra("date"));
			DateSerializer ds = new DateSerializer(d);
			year = ds.getYear();
			month = ds.getMonth();
			date = ds.getDay();
		}
		
		// Must come after every view lookup above, because updateList writes into monthName,
		// listView and the amount labels and recolours listStyle.
		updateList();
		
		monthName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatePickerDialog d = new DatePickerDialog(context, dateSetListener, year, month, 1);
				d.show();	
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// New events start on the first of the month being shown at midnight, passed as
				// the serialized date in string form.
				DateSerializer ds = new DateSerializer(year, month, 1, 0, 0);
				
				Intent intent = new Intent(getBaseContext(), AddEvent.class);
				intent.putExtra("date", ""+ds.getSerializedDate());
				
				startActivity(intent);
			}
		}); 
		
		/*Adding actions for popup*/
		ActionItem all 		= new ActionItem(CalendarStyle.ID_ALL, resources.getString(R.string.all));
		ActionItem payable	= new ActionItem(CalendarStyle.ID_PAYABLE, resources.getString(R.string.payable));
		ActionItem receivable	= new ActionItem(CalendarStyle.ID_RECEIVABLE, resources.getString(R.string.receivable));
		
		
		// Filter chooser; the action ids match the values updateList tests in filterValue.
		final QuickAction quickAction = new QuickAction(this, 1);
		
		quickAction.addActionItem(all);
		quickAction.addActionItem(payable);
		quickAction.addActionItem(receivable);		
		
		//setup the action item click listener
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				
				quickAction.getActionItem(pos);
				
				if (actionId == CalendarStyle.ID_ALL) {
					// Choosing the filter already in force does nothing. Otherwise the choice is
					// saved to Preferences so later screens and resumes see it, and the list is
					// reloaded.
					if(filterValue != actionId) {
						filterValue = CalendarStyle.ID_ALL;
						Preferences.setListTypeVisible(context, actionId);
						updateList();
					}
				} else if (actionId == CalendarStyle.ID_PAYABLE) {
					if(filterValue != actionId) {
						filterValue = CalendarStyle.ID_PAYABLE;
						Preferences.setListTypeVisible(context, actionId);
						updateList();
					}
				} else if (actionId == CalendarStyle.ID_RECEIVABLE) {
					if(filterValue != actionId) {
						filterValue = CalendarStyle.ID_RECEIVABLE;
						Preferences.setListTypeVisible(context, actionId);
						updateList();
					}
				} 
			}
		});
		
		//setup on dismiss listener
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
			@Override
			public void onDismiss() {
			} 
		});
				
		listStyle.setBackgroundResource(R.drawable.filter);
		listStyle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				quickAction.show(v);
			}
		}); 

        Theme calendarTheme = Preferences.getCalendarTheme(context);

        RelativeLayout hook = (RelativeLayout) this.findViewById(R.id.calendar_hook);
		FrameLayout header = (FrameLayout) this.findViewById(R.id.calendar_header);
		RelativeLayout summary = (RelativeLayout) this.findViewById(R.id.summary);
		
		// A theme without a hook keeps the view in the layout but hidden, shrunk to 13 dip
		// converted to pixels with the screen density (26 px at density 2.0). INVISIBLE still
		// takes up space, so this keeps a small gap.
		if(!calendarTheme.hasHook()) {			
			hook.setVisibility(View.INVISIBLE);
			hook.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,13,context.getResources().getDisplayMetrics());
		} else {
			hook.setVisibility(View.VISIBLE);
			hook.bringToFront();
		}
		
		header.setBackgroundResource(calendarTheme.getHeaderBackground());
		
		prevMonth.setBackgroundResource(calendarTheme.getPreviousMonthIcon());
		nextMonth.setBackgroundResource(calendarTheme.getNextMonthIcon());
		
		monthName.setTextColor(calendarTheme.getHeaderColor());
			
		summary.setBackgroundResource(calendarTheme.getSummaryBackground());
		
		
		// Each popup entry is "label::resourceId"; menuAdapter splits this back apart and
		// onItemClick uses the id part to tell the entries apart.
		List<String> mainMenuList = new ArrayList<String>();
		mainMenuList.add(getString(R.string.current_month) + "::" + R.string.current_month);
		mainMenuList.add(getString(R.string.go_to) + "::" + R.string.go_to);

		popUpContents = new String[mainMenuList.size()];
		mainMenuList.toArray(popUpContents);

		// popUpContents must be filled before this call, because menuPopup builds its adapter from
		// that array.
		menuPopup = menuPopup();

		TextView more = (TextView) this.findViewById(R.id.more);

		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View anchor) {

				menuPopup.showAsDropDown(anchor, -1, 0);					
			}

		});
    }
    
    /**
     * Rebuilds everything that depends on year, month, filterValue and the sort and hide
     * preferences: header text, query, list adapter, empty view and totals. Every state change in
     * this class ends by calling it.
     */
    void updateList() {
		updateFilterIcon();

		monthName.setText(Utils.getMonthAsString(month) + " " + year);
		String[] from = new String[] {Event.TITLE};
		int[] to = new int[] { android.R.id.text1, android.R.id.text2 };
		
		Calendar cal = Calendar.getInstance();
		// Setting the day to 1 makes getActualMaximum return the length of the shown month, e.g.
		// month 1 of 2024 gives 29, so the range runs from the 1st at 00:00 to the 29th at 23:59.
		cal.set(year, month, 1);
		int lastDate = cal.getActualMaximum(Calendar.DATE);
		
		DateSerializer dsStart = new DateSerializer(year, month, 1, 0, 0);
		DateSerializer dsEnd = new DateSerializer(year, month, lastDate, 23, 59);
		String condition = Event.EVENT_DATE + " >= " + dsStart.getSerializedDate() + " AND " 
		+ Event.EVENT_DATE + " <= " + dsEnd.getSerializedDate();

		// Payable narrows the query to type 1 and receivable to type 2; ID_ALL or any other value
		// adds no type condition.
		if (filterValue != CalendarStyle.ID_ALL) {
			if (filterValue == CalendarStyle.ID_PAYABLE) {
				condition += " AND " + Event.TYPE + " = 1";
			} else if (filterValue == CalendarStyle.ID_RECEIVABLE) {
				condition += " AND " + Event.TYPE + " = 2";
			} 
		}

		// Sort preference 1 orders by event date ascending, 3 by priority descending, 4 by type
		// ascending and 5 by status descending. A value of 2, or any value outside 1 to 5, keeps
		// the default sort order.
		String orderBy = Event.DEFAULT_SORT_ORDER; 
		int sortBy = Preferences.getSortBy(context);
		if(sortBy == 1) {
			orderBy = Event.EVENT_DATE +" ASC ";
		}else if (sortBy == 2) {
			orderBy = Event.DEFAULT_SORT_ORDER;
		}else if (sortBy == 3) {
			orderBy = Event.PRIORITY_ID +" DESC ";
		}else if (sortBy == 4) {
			orderBy = Event.TYPE + " ASC ";
		}else if (sortBy == 5) {
			orderBy = Event.STATUS + " DESC ";
		}
		
		boolean isHideCompleted = Preferences.getIsHideCompleted(context);
		// With the hide preference on, rows with status 1 are left out of the list and therefore
		// also out of the totals.
		if(isHideCompleted) {
			condition += " AND " + Event.STATUS + " != 1"; 			
		}

		// managedQuery ties the cursor to the activity's lifecycle until stopManagingCursor is
		// called for it on the next reload.
		Cursor cursor = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION, 
				condition, null, orderBy);		
		TextView emptyView = (TextView)findViewById(R.id.no_event);
		
		// The no_event view is shown exactly when the month, after filtering, has no rows.
		if(cursor.getCount() == 0) {			
			emptyView.setVisibility(View.VISIBLE);	
		} else {
			emptyView.setVisibility(View.GONE);
		}

		SimpleCursorAdapterEventList adapter = new SimpleCursorAdapterEventList(
				this, R.layout.list_item, cursor, true, from, to);
        listView.setAdapter(adapter);
        // The cursor of the list shown before is released and closed, so reloads do not keep it.
        if (listCursor != null) {
        	stopManagingCursor(listCursor);
        	listCursor.close();
        }
        listCursor = cursor;

        listView.setBackgroundColor(Color.rgb(255, 255, 255));
        ColorDrawable divider = new ColorDrawable(this.getResources().getColor(R.color.list_divider));
        listView.setDivider(divider);
        listView.setDividerHeight(1);
        
        // Tapping a row opens AddEvent with the row's _id as a string, which opens the existing
        // event rather than a new one.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	
			@Override
			public void onItemClick(AdapterView aView, View view, int index, long id) {
				Intent intent = new Intent(getBaseContext(), AddEvent.class);
				intent.putExtra("_id", ""+id);
				startActivity(intent);
			}
		});
		
        // Long-press menus come from onCreateContextMenu and onContextItemSelected below.
        listView.setOnCreateContextMenuListener(this);
        
  		// Summing paid and unpaid amounts for payables and receivables
        if(cursor.getCount() > 0) {
			double payablePaidAmount = 0;
			double payableUnpaidAmount = 0;
			
			double receivablePaidAmount = 0;
			double receivableUnpaidAmount = 0;
				
			cursor.moveToPosition(-1); // setAdapter above may have moved it to row 0
			while(cursor.moveToNext()) {
				double amount = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));
				int status = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
				int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
				
				if(type == Utils.TYPE_PAYABLE) {
					if(status == Utils.TASK_STATE_PAID) {
						payablePaidAmount = payablePaidAmount + amount;
					} else {
						payableUnpaidAmount = payableUnpaidAmount + amount;
					}
				} else {
					if(status == Utils.TASK_STATE_PAID) { 
						receivablePaidAmount = receivablePaidAmount + amount;
					} else {
						receivableUnpaidAmount = receivableUnpaidAmount + amount;
					}
				}
			}
			
			// Amounts are turned into strings with +"" before Preferences formats them as
			// currency; the paid label holds the payable line then the receivable line, separated
			// by a newline.
			String str = "P " + resources.getString(R.string.paid) + ": " +
					Preferences.getFormattedCurrency(context, payablePaidAmount+"") + "\n" + 
				   "R " + resources.getString(R.string.paid) + ": " +
				   Preferences.getFormattedCurrency(context, receivablePaidAmount+"");
			paidAmount.setText(str);
			
			str = "P " + resources.getString(R.string.unpaid) + ": " + 
					 Preferences.getFormattedCurrency(context, payableUnpaidAmount+"") + "\n" +
					"R " + resources.getString(R.string.unpaid) + ": " + 
					Preferences.getFormattedCurrency(context, receivableUnpaidAmount+"");
			
			unpaidAmount.setText(str);
        } else {
			// With no rows the labels are cleared instead of showing zero totals.
			paidAmount.setText("");
			unpaidAmount.setText("");
        }
	}
	
	/**
	 * The filter button shows red for payable, green for receivable and the plain icon for all or
	 * any unknown value, so the active filter is visible.
	 */
	private void updateFilterIcon() {
		if (filterValue == CalendarStyle.ID_ALL) {			
			listStyle.setBackgroundResource(R.drawable.filter);
		} else if (filterValue == CalendarStyle.ID_PAYABLE) {
			listStyle.setBackgroundResource(R.drawable.filter_red);
		} else if (filterValue == CalendarStyle.ID_RECEIVABLE) {
			listStyle.setBackgroundResource(R.drawable.filter_green);
		} else {
			listStyle.setBackgroundResource(R.drawable.filter);
		}
	}
	@Override
	public void onClick(View v) {
		if (v == prevMonth) {
			// Moving back from January wraps to December of the previous year, e.g. month 0 of
			// 2024 becomes month 11 of 2023. Moving forward mirrors this.
			if (month <= Calendar.JANUARY) {				
				month = Calendar.DECEMBER;
				--year;
			} else {				
				--month;
			}
			updateList();
		}

		if (v == nextMonth) {
			if (month >= Calendar.DECEMBER) {
				month = Calendar.JANUARY;
				++year;
			} else {				
				++month;
			}
			updateList();
		}
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// The menu is cleared and inflated again each time it is prepared, so the lock item's
    	// visibility follows the current password setting.
    	menu.clear();
    	
    	MenuInflater inflater = getMenuInflater();
    	
    	inflater.inflate(R.menu.main_options_menu, menu);
            
        // Generate any additional actions that can be performed on the
        // overall list.  In a normal install, there are no additional
        // actions found here, but this allows other applications to extend
        // our menu with their own actions.
        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        // Adds any activities that declare an alternative action for the list's data URI.
        menu.addIntentOptions(
                Menu.CATEGORY_ALTERNATIVE, 0, 0,
                    new ComponentName(this, ListStyle.class), null, intent, 0, null);
        
        // The lock item is shown and enabled only when a password is stored; with no password it
        // is hidden.
        if( Preferences.getPassword(getBaseContext()) == null) {
        	MenuItem item = menu.findItem(R.id.menu_lock);
        	item.setEnabled(false);
        	item.setVisible(false);
        } else {
        	MenuItem item = menu.findItem(R.id.menu_lock);
        	item.setEnabled(true);
        	item.setVisible(true);
        }
                
    	MenuItem item = menu.findItem(R.id.menu_today);
    	// In this screen the "today" item jumps to the current month, so its title is changed to
    	// match.
    	item.setTitle(R.string.current_month);
            
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.menu_add_event:
			// Same as the add button: the new event is seeded with the first of the shown month.
			DateSerializer ds = new DateSerializer(year, month, 1, 0, 0);
			
			Intent  intent = new Intent(getBaseContext(), AddEvent.class);
			intent.putExtra("date", ""+ds.getSerializedDate());
			
			startActivity(intent);
			return true;
			
		case R.id.menu_goto:
			DatePickerDialog d = new DatePickerDialog(context, dateSetListener, year, month, 1);
			d.show();	
			return true;
			
		case R.id.menu_lock:
			// Locking just finishes this activity.
			finish();
			return true;
							
		case R.id.menu_preferences:
			Intent preferences = new Intent(ListStyle.this, Preferences.class);		
			startActivity(preferences);
			return true;
			
		case R.id.menu_search:
			Intent searchIntent = new Intent(ListStyle.this, Search.class);		
			startActivity(searchIntent);
			return true;
			
		case R.id.menu_categories:
			Intent categoryIntent = new Intent(ListStyle.this, CategoryList.class);		
			startActivity(categoryIntent);
			return true;
			
		case R.id.menu_templates:
			Intent templateIntent = new Intent(ListStyle.this, Templates.class);		
			startActivity(templateIntent);
			return true;
			
		case R.id.menu_export:
			Intent exportIntent = new Intent(ListStyle.this, Export.class);		
			startActivity(exportIntent);
			return true;
		
		case R.id.menu_statistics:
			Intent statistics = new Intent(ListStyle.this, Statistics.class);		
			startActivity(statistics);
			return true;
			
		case R.id.menu_today:
			// Year and month are read from a DateSerializer built without arguments; the date
			// field is left unchanged.
			DateSerializer today = new DateSerializer();
			this.year = today.getYear();
			this.month = today.getMonth();
			updateList();

			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}		
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
         // If the menu info isn't per-row adapter info, no context menu is built. The cast itself
         // is done only to trigger that check.
         try {
            @SuppressWarnings("unused")
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {            
            return;
        }

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_context_menu, menu);

        // The row id is cast to int for the URI path segment, while onContextItemSelected builds
        // its URI from the full long id.
        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), 
                Integer.toString((int) ((AdapterView.AdapterContextMenuInfo) menuInfo).id) ) );
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
        		new ComponentName(this, ListStyle.class), null, intent, 0, null);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
             // Items without adapter info aren't handled here, and false is returned.
             info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }
        
        Uri eventUri = ContentUris.withAppendedId(getIntent().getData(), info.id);
        
        switch (item.getItemId()) {
        case R.id.context_edit:{
        	Intent intent = new Intent(getBaseContext(), AddEvent.class);
        	intent.putExtra("_id", ""+info.id);
        	startActivity(intent);
        	return true;
        }
        
        case R.id.context_delete: {
             // Deletes the row at data URI plus the row id, then tells the home-screen widgets to
             // redraw so they don't show the removed event.
             getContentResolver().delete(eventUri, null, null);
             updateWidget();
             return true;
        }
        }
        
        return super.onContextItemSelected(item);
    }
    
	@Override
	protected void onResume() {
		super.onResume();

		// Runs the whole setup again, including a new query through updateList, so changes made in
		// other screens (theme, sort, hide, list filter) show up on return.
		onCreate(null);
		updateFilterIcon();
	}
	
	void updateWidget(){
		// We need an Intent to pass to AppWidgetManager.
		Intent intent = new Intent(this, WidgetProvider.class);

		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Collects the ids of every placed WidgetProvider widget so the broadcast asks each of
		// them to refresh; if none are placed the array is empty.
		int[] ids = AppWidgetManager.getInstance(getApplication())
				.getAppWidgetIds(
						new ComponentName(getApplication(),
								WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

		this.sendBroadcast(intent);
	}
	
	// Popup codes
	PopupWindow menuPopup;

	String[] popUpContents;

	/**
	 * Builds the "more" drop-down: a ListView of popUpContents inside a focusable PopupWindow, 160
	 * dip wide and as tall as its content. Taps go to this activity's onItemClick.
	 */
	public PopupWindow menuPopup() {

		// initialize a popup window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView menuListView = new ListView(this);

		// set our adapter and pass our pop up window contents
		menuListView.setAdapter(menuAdapter(popUpContents));

		// set the item click listener
		menuListView.setOnItemClickListener(this);

		menuListView.setScrollingCacheEnabled(false);

		// some other visual settings
		popupWindow.setFocusable(true);
		popupWindow.setWidth(Utils.getPixelsFromDips(160, getResources()));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(menuListView);

		return popupWindow;
	}

	// the list adapter for pop up list
	private ArrayAdapter<String> menuAdapter(String menuItems[]) {
		// Each row is a new white 20 sp TextView whose text is the label before "::" and whose tag
		// is the resource id after it. A string without "::" would make str[1] throw.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuItems) {

			// set list text and size
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				//setting the ID and text for every items in the list
				String[] str = getItem(position).split("::");
				String text = str[0];
				String tag = str[1];
				
				// visual settings for the list item
				TextView listItem = new TextView(ListStyle.this);

				listItem.setText(text);
				listItem.setTag(tag);
				listItem.setTextSize(20);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);

				return listItem;
			}
		};

		return adapter;
	}

	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view,
			int position, long id) {
		// The row views are created with ListStyle.this as their context, so this cast yields this
		// activity.
		ListStyle mainActivity = (ListStyle) view.getContext();																			

		Animation fadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
		fadeInAnimation.setDuration(10);
		view.startAnimation(fadeInAnimation);

		// The popup is dismissed before the action runs, so the date picker for "go to" opens over
		// the screen rather than over the popup.
		mainActivity.menuPopup.dismiss();

		//reading the ID stored in the item's tag
		int tag = Integer.parseInt(((TextView) view).getTag()+"");
		
		if(tag == R.string.current_month) {
			DateSerializer today = new DateSerializer();
			this.year = today.getYear();
			this.month = today.getMonth();
			updateList();
		} else if(tag == R.string.go_to) {
			// Unlike the other pickers, this one starts on the stored day instead of day 1.
			DatePickerDialog d = new DatePickerDialog(context, dateSetListener, year, month, date);
			d.show();	
		}		
	}
}
