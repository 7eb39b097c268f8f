/*
 * Shows a month calendar grid with the bills of the selected day listed below it, along with paid
 * and unpaid totals for that day. The selected year, month and day live in three fields. Grid taps
 * and long presses, the arrow buttons, the date picker, the Today and Go to entries and the
 * intent's date extra all write those fields and then call setGridCellAdapterToDate, which clamps
 * the day, rebuilds the grid adapter and calls updateList. updateList queries the event provider
 * for that day using the type filter, the sort preference and the hide-completed setting, swaps
 * the list's cursor and recomputes the totals. Adding and editing hand off to AddEvent; deleting
 * goes through the content resolver and also broadcasts a widget refresh.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.GridView;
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

public class CalendarStyle extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private static final String  tag        = "MainActivity";
	private static final int      ID_ADD     = 1;
    private static final int      ID_ACCEPT  = 2;
    private static final int      ID_UPLOAD  = 3;
    
    /**
     * Filter codes for the type filter. The chosen code is stored through
     * Preferences.setListTypeVisible and read back into filterValue, and updateList maps 2 to
     * event type 1 and 3 to event type 2.
     */
    public static int 	  ID_ALL   			= 1;
    public static int 	  ID_PAYABLE 		= 2;
    public static int 	  ID_RECEIVABLE 	= 3;
	
    private Calendar 	  calendar;
    private Button 		  prevMonth;
    private TextView      monthName;
    private Button 		  nextMonth;
    private GridView 	  calendarView;
    Button 	  			  addButton;
    Button 	  			  listStyle;
    ListView 			  listView;
    Cursor 				  listCursor;
    private TextView 	  paidAmount;
    private TextView 	  unpaidAmount;
    private GridView      weekDaysView;
    /**
     * Selected month (0-based, as Calendar.MONTH), year and day of month. -1 means not yet set, so
     * onCreate fills them from today only on its first run and keeps them when it runs again from
     * onResume.
     */
    private int 		  month 			= -1;
    private  int 		  year  			= -1;
    private  int 		  date  			= -1;
    Context 			  context;
    int					  filterValue;
    PopupWindow 		  menuPopup;
    Resources 			  resources;
    String[] 			  popUpContents;
    
    /**
     * Columns read for each event row; the paid and unpaid totals in updateList read AMOUNT and
     * STATUS from these.
     */
    public static final String[] PROJECTION = new String[] {"_id", Event.TITLE , Event.EVENT_DATE , Event.CATEGORY_ID , Event.PRIORITY_ID ,Event.AMOUNT , Event.STATUS , Event.TYPE , Event.IS_REMIND , Event.DESCRIPTION , Event.REMINDER_DATE , Event.REMIND_BEFORE , Event.DESCRIPTION , Event.IS_AUTO_PAY , Event.PHONE_NUMBER } ;
    
    static int 			  startDayOfWeek;
	/**
	 * Grid adapter for the shown month, replaced on each call of setGridCellAdapterToDate.
	 */
	private CalendarDateAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_view);
        Intent intent = getIntent();
        // The options and context menus build event URIs from the intent's data, so it falls back
        // to the provider's content URI when the activity was started without one.
        if (intent.getData() == null) {
            intent.setData(Event.CONTENT_URI);
        }
        
       
        resources  							= getResources();
        context 								= this;
        // The week start day and the stored type filter are read on each onCreate run, so
        // preference changes show up when the activity resumes.
        startDayOfWeek		   				   = Preferences.getWeekStartDay(this);
        filterValue								= Preferences.getListTypeVisible(context);
        
        calendar 							   = Calendar.getInstance(Locale.getDefault());
        if(month==-1){
        	month 								   = calendar.get(Calendar.MONTH);
        	year 								   = calendar.get(Calendar.YEAR);
        	date 								   = calendar.get(Calendar.DATE);
        }
        
        prevMonth  			                   = (Button) this.findViewById(R.id.prevMonth);
        prevMonth.setOnClickListener(this);
        monthName            				   = (TextView)this.findViewById(R.id.currentMonth);
        nextMonth 			  				   = (Button) this.findViewById(R.id.nextMonth);
        nextMonth.setOnClickListener(this);
        calendarView 						   = (GridView) this.findViewById(R.id.calendar);
        weekDaysView                            = (GridView) this.findViewById(R.id.calendar_day_names);
        weekDaysView.setAdapter(new CalendarDaysAdapter(context, R.id.day));
        Button recursiveIcon =(Button) this.findViewById(R.id.recursive_icon);
        recursiveIcon.setVisibility(View.VISIBLE);
        recursiveIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getBaseContext(), R.string.recursive_message , Toast.LENGTH_SHORT).show();
				
			}
		});
        
        addButton 							   = (Button)findViewById(R.id.add);
        listStyle 							   = (Button)findViewById(R.id.style);
        
        listView    			 				   = (ListView) this.findViewById(R.id.event_list);
        paidAmount            				   = (TextView) this.findViewById(R.id.paid);    
        unpaidAmount 			  				   = (TextView)this.findViewById(R.id.unpaid);  
        
        // A "date" extra carries a serialized date as a decimal string. It overrides the selected
        // day on each onCreate run, including the runs from onResume. A non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        if(intent.hasExtra("date")){
        	long longDate = Long.parseLong(intent.getStringExtra("date"));
        	DateSerializer ds = new DateSerializer(longDate);
        	year = ds.getYear();
        	month = ds.getMonth();
        	date = ds.getDay();
        }
        // Needs the grid, header text, list and total views found above, since it fills all of
        // them through updateList.
        setGridCellAdapterToDate();
        
        monthName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// dateSetListener is a field set at construction, so it already exists when this
				// click handler runs.
				DatePickerDialog dp = new DatePickerDialog(context, dateSetListener, year,  month, date);
				dp.show();
				
			}
		});
        
        calendarView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// Cells without a tag are ignored, and returning true consumes the long press.
				if(view.getTag() == null) {
	    			return true;
	    		}
				String dateStr = view.getTag().toString();
				if(!"".equals(dateStr)) {
	    		    // Tags read day-month-year split on "-", e.g. "5-2-2024" gives date 5, month
	    		    // 2, year 2024; the parts go into the fields as they are.
	    		    String dta[] = dateStr.split("-");
	    		    date =  Integer.parseInt(dta[0]);
	    		    month = Integer.parseInt(dta[1]);
	    		    year = Integer.parseInt(dta[2]);
               // The new event defaults to midnight of the pressed day. AddEvent receives that
               // serialized date as a string extra, and the grid is then redrawn around the
               // pressed day.
               DateSerializer ds = new DateSerializer(year,month, date ,0,0);
               Intent intent = new Intent(context,AddEvent.class);
 			  intent.putExtra("date", ""+ds.getSerializedDate());
 			 intent.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK));
 			  context.startActivity(intent);
 			 setGridCellAdapterToDate();
 		   }
 			
 			// Returning false leaves the long press unconsumed by this listener.
 			return false;
 		}
 	});
        
        calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
    		   if(view.getTag() == null) {
    			return;
    		}
            	// A tap only moves the selection: the tag's day, month and year replace the
            	// fields, and the grid and day list are rebuilt.
            	String dateStr = view.getTag().toString();
            	if(!"".equals(dateStr)) {

    		    String dta[] = dateStr.split("-");
    		   date =  Integer.parseInt(dta[0]);
    		     month = Integer.parseInt(dta[1]);
    		     year = Integer.parseInt(dta[2]);
    		     setGridCellAdapterToDate();
    		   }
    		}
        });
        
        
        addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		         // Uses midnight of the currently selected day as the new event's date.
		         DateSerializer ds = new DateSerializer(year,month, date ,0,0);
		         Intent intent = new Intent(getBaseContext(),AddEvent.class);
				  intent.putExtra("date", ""+ds.getSerializedDate());
				 startActivity(intent);
				
			}
		});
        
     // Create filter popup menu
        final ActionItem allAction       = new ActionItem(ID_ALL, resources.getString(R.string.all));

        final ActionItem payableAction    = new ActionItem(ID_PAYABLE, resources.getString(R.string.payable));
        final ActionItem receivableAction = new ActionItem(ID_RECEIVABLE, resources.getString(R.string.receivable));
  final QuickAction                quickAction     = new QuickAction(this,1);
        quickAction.addActionItem(allAction);
        quickAction.addActionItem(payableAction);
        quickAction.addActionItem(receivableAction);
        // Choosing the filter that is already active does nothing. Otherwise the choice is stored
        // in preferences and in filterValue, and the list is queried again, which also recolours
        // the filter button.
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				quickAction.getActionItem(pos);
				 if (actionId == ID_ALL) {
                   if(filterValue!=actionId){
                	   filterValue = ID_ALL;
                	   Preferences.setListTypeVisible(context,actionId);
                	   updateList();
                   }
				 } else if (actionId == ID_PAYABLE) {
					 if(filterValue!=actionId){
						 filterValue = ID_PAYABLE;
						 Preferences.setListTypeVisible(context,actionId);
						 updateList(); 
	                   }
				 } else if(actionId == ID_RECEIVABLE) {
					 if(filterValue!=actionId){
						 filterValue = ID_RECEIVABLE;
						 Preferences.setListTypeVisible(context,actionId);  
						 updateList();
	                   }
					 
				 } 
				
			}
		});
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
        
        // The stored theme sets the header, day-name row, grid and summary backgrounds, the arrow
        // icons and the month text colour.
        Theme theme                             =Preferences.getCalendarTheme(context);
        RelativeLayout mainFrame = (RelativeLayout)this.findViewById(R.id.calendar_hook);
        FrameLayout calendarHeaderLayout = (FrameLayout)this.findViewById(R.id.calendar_header);
        GridView dayNamesGrid         = (GridView)this.findViewById(R.id.calendar_day_names);
        GridView dateGrid         = (GridView)this.findViewById(R.id.calendar);
        RelativeLayout    summaryLayout         = (RelativeLayout)this.findViewById(R.id.summary);
        // Without a hook the frame is hidden but, being INVISIBLE rather than GONE, still takes a
        // fixed 13dp height converted with the screen density, e.g. 26 px at density 2.
        if(!theme.hasHook()) {
        	mainFrame.setVisibility(View.INVISIBLE);
        	mainFrame.getLayoutParams().height =(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, context.getResources().getDisplayMetrics());
        }else {
        	mainFrame.setVisibility(View.VISIBLE);
        	mainFrame.bringToFront();
        }
        
        dayNamesGrid.setBackgroundResource(theme.getDayHeader());
        calendarHeaderLayout.setBackgroundResource(theme.getHeaderBackground());
        // The grid background image and colour are each applied only when the theme has them; if
        // both exist, the colour call runs last.
        if(theme.hasDateGridBackground())
        	dateGrid.setBackgroundResource(theme.getDateGridBackground());
        if(theme.hasDateGridBackgroundColor())
        	dateGrid.setBackgroundColor(theme.getDateGridBackgroundColor());
        
        prevMonth.setBackgroundResource(theme.getPreviousMonthIcon());
        nextMonth.setBackgroundResource(theme.getNextMonthIcon());
        monthName.setTextColor(theme.getHeaderColor());
        
        // Seven equal columns from the display width by integer division, e.g. 1080 px gives 154
        // px per column. The day-name row and the date grid share this width so their columns line
        // up.
        int maxWidth = this.getWindowManager().getDefaultDisplay().getWidth()/7;
        dayNamesGrid.setColumnWidth(maxWidth);
        dateGrid.setColumnWidth(maxWidth);
        
        summaryLayout .setBackgroundResource(theme.getSummaryBackground());
        List<String> values = new ArrayList<String>();
        // Each popup entry is "label::resource id", i.e. the Today label joined to the numeric id
        // of R.string.today. menuAdapter shows the label and keeps the id as the view's tag for
        // onItemClick. popUpContents must be filled before menuPopup builds its adapter below.
        values.add(getString(R.string.today)+"::"+R.string.today);values.add(getString(R.string.go_to)+"::"+R.string.go_to);
        popUpContents = new String[values.size()];
        values.toArray(popUpContents);
		
        menuPopup = menuPopup();
        TextView more = (TextView)this.findViewById(R.id.more);
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
                
            	// Drops the popup below the "more" text, shifted one pixel left.
            	menuPopup.showAsDropDown(v, -1, 0); 
                
            }  
        });  
        
        
    }
    
    /**
     * Reloads the day list and totals from the selected day, filterValue and the sort and
     * hide-completed preferences. It runs after each selection change, after filter changes and
     * after deletes.
     */
    void updateList() {
    	  updateFilterIcon();
          String[] from = new String[] {Event.TITLE}; 
          int[] to = new int[] { android.R.id.text1, android.R.id.text2};
    	  DateSerializer startDate;
    	  DateSerializer endDate;
    	 // Bounds of the selected day, 00:00 to 23:59, compared as serialized values. The clause
    	 // is built as plain SQL text with no selection arguments.
    	 startDate = new DateSerializer(year,month, date ,0,0);
    	 endDate = new DateSerializer(year,month, date ,23,59);
    	  String where = Event.EVENT_DATE+ " >= " + startDate.getSerializedDate() + " AND "+Event.EVENT_DATE+" <= "+endDate.getSerializedDate() ;
    		
    	  // ID_PAYABLE keeps events of type 1 and ID_RECEIVABLE those of type 2; ID_ALL or any
    	  // other value adds no type condition.
    	  if(filterValue != ID_ALL){
    		  if(filterValue == ID_PAYABLE)
    			  where  +=" AND "+Event.TYPE+" = 1";
    		  else if(filterValue == ID_RECEIVABLE)
    			  where  +=" AND "+Event.TYPE+" = 2";
    	  }
    	
          String sortOrder = Event.DEFAULT_SORT_ORDER;
          // Sort preferences 1 and 2 keep the default order, 3 sorts by priority descending, 4 by
          // type ascending and 5 by status descending; any other value also keeps the default.
          int sortPref =Preferences.getSortBy(context);
          if(sortPref==1)
        	  sortOrder = Event.DEFAULT_SORT_ORDER;
          else if(sortPref==2)
        	  sortOrder = Event.DEFAULT_SORT_ORDER;
          else if(sortPref==3)
        	  sortOrder =Event.PRIORITY_ID +" DESC ";
          else if(sortPref==4)
        	  sortOrder = Event.TYPE+" ASC ";
          else if(sortPref==5)
        	  sortOrder = Event.STATUS+" DESC ";
        
          // Hiding completed events drops rows whose status is 1.
          if(Preferences.getIsHideCompleted(context))
        	  where +=" AND "+Event.STATUS+" != 1";
         
          
          
    	   // managedQuery ties the cursor to the activity's lifecycle. The empty-state text is
    	   // shown only when the day has no matching rows.
    	   Cursor cursor = managedQuery(Event.CONTENT_URI,PROJECTION, where, null, sortOrder);
    	   TextView no_event = (TextView)findViewById(R.id.no_event);
    	   if(cursor.getCount() == 0) {
    		   no_event.setVisibility(View.VISIBLE);
    	   }else{
    		 no_event.setVisibility(View.GONE);
    	   }
    	   SimpleCursorAdapterEventList simpleCursorEvent = new SimpleCursorAdapterEventList( this, R.layout.list_item, cursor,false,from,to);
    	     listView.setAdapter(simpleCursorEvent);
    	     // The cursor of the list shown before is released and closed, so reloads do not keep it.
    	     if (listCursor != null) {
    	    	 stopManagingCursor(listCursor);
    	    	 listCursor.close();
    	     }
    	     listCursor = cursor;
  	         //Setting background color to the listview
  	         listView.setBackgroundColor(Color.rgb(255, 255, 255));
  	         final ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
  	       listView.setDivider(divider);
  	       listView.setDividerHeight(1);
  	         // A tapped row opens AddEvent with the row id as a string extra, for editing.
  	         listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
  	  			@Override
  	  			public void onItemClick(AdapterView parent, View v, int pos,	long id) {
  	  			  Intent intent = new Intent(getBaseContext(),AddEvent.class);
  	  			  intent.putExtra("_id", ""+id);
  	  			 startActivity(intent);
  	  			}
  	  		});
  	        // This activity's onCreateContextMenu builds the long-press menu for list rows.
  	        listView.setOnCreateContextMenuListener(this);
  	         
  	         // Totals walk every row of the same cursor: amounts whose status equals
  	         // Utils.TASK_STATE_PAID add to paid, all others to unpaid. E.g. rows of 40 paid and
  	         // 25 unpaid give 40.0 and 25.0 before currency formatting.
  	         if(cursor.getCount() > 0){ 
  	        	double paidValue = 0;double unpaidValue = 0;
  	        	 cursor.moveToPosition(-1); // setAdapter above may have moved it to row 0
  	        	 while(cursor.moveToNext()){
  	        		 double val = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));
  	        		 if(cursor.getInt(cursor.getColumnIndex(Event.STATUS)) == Utils.TASK_STATE_PAID) paidValue+=val;
  	        		 else unpaidValue+=val;
  	        	 }
  	        	 
  	           paidAmount.setText(resources.getString(R.string.paid)+": "+Preferences.getFormattedCurrency(context,paidValue+""));
  	           unpaidAmount.setText(resources.getString(R.string.unpaid)+": "+Preferences.getFormattedCurrency(context,unpaidValue+""));
  	         }else{
  	        	// A day with no rows clears both totals.
  	        	paidAmount.setText("");
  	 	        unpaidAmount.setText("");
  	         }
    }
    
    /**
     * The filter button shows a red icon for payable, green for receivable, and the plain icon for
     * all or any other value.
     */
    private void updateFilterIcon() {
    	if(filterValue == ID_ALL) listStyle.setBackgroundResource(R.drawable.filter);
			
		 else if(filterValue == ID_PAYABLE) listStyle.setBackgroundResource(R.drawable.filter_red);
			
			 
		else if(filterValue == ID_RECEIVABLE) listStyle.setBackgroundResource(R.drawable.filter_green);
		
		else listStyle.setBackgroundResource(R.drawable.filter);
	}

	/**
	 * Rebuilds the month grid for the selected fields and then reloads the list; each selection
	 * change goes through here.
	 */
	private void setGridCellAdapterToDate() {
    	 // Prev/Next may reach a month shorter than the selected day: that month's last day is taken.
    	 calendar.set(year, month, 1);
    	 // The calendar is set to day 1 first so getActualMaximum reports the target month's
    	 // length. E.g. moving from 31 January to February 2023 gives a maximum of 28, so date
    	 // becomes 28.
    	 date = Math.min(date, calendar.getActualMaximum(Calendar.DATE));
         adapter             = new CalendarDateAdapter(getBaseContext(), R.id.day , month, year,date);
         // The calendar then points at the clamped day.
         calendar.set( year, month, date);
         adapter.notifyDataSetChanged();
         calendarView.setAdapter(adapter);
         monthName.setText(Utils.getMonthAsString(month)+" "+year);
      updateList();
       
    }
     
  
    /**
     * Handles both arrow buttons; any other view passed here changes nothing.
     */
    @Override
	public void onClick(View v) {
		// showing previous month  
		if (v ==prevMonth ) {
		   // Wraps month 0 back to month 11 of the previous year. setGridCellAdapterToDate moves
		   // date back to the last day of a shorter month.
		   if (month <= Calendar.JANUARY ) {  
			   month    = Calendar.DECEMBER;  
			   year -= 1;  
		} else {  
			month -= 1;  
		}  
		setGridCellAdapterToDate();  
		}  
		//Showing next month  
		if (v == nextMonth ) {  
		// December wraps to January of the next year, e.g. month 11 of 2024 becomes month 0 of
		// 2025, and the day is clamped as for a previous-month move.
		if (month >= Calendar.DECEMBER ) {  
		    month = Calendar.JANUARY;  
		    year += 1;  
		} else {  
		    month += 1;  
		}  
		setGridCellAdapterToDate();  
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // Runs before each showing of the menu, so the menu is cleared and inflated afresh rather
	    // than gaining duplicate items.
	    menu.clear();
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_options_menu, menu);
	    
	    // Generate any additional actions that can be performed on the
	    // overall list.  In a normal install, there are no additional
	    // actions found here, but this allows other applications to extend
	    // our menu with their own actions.
	    Intent intent = new Intent(null, getIntent().getData());
	    intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
	    menu.addIntentOptions( Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, CalendarStyle.class), null, intent, 0, null);
	    
	    // The lock item is shown and enabled only when a password is stored; choosing it finishes
	    // this activity.
	    String pwd = Preferences.getPassword(getBaseContext());
	    if(pwd==null){
		    MenuItem lock = menu.findItem(R.id.menu_lock);
		    lock.setEnabled(false);
		    lock.setVisible(false);
	    }else{
		    MenuItem lock = menu.findItem(R.id.menu_lock);
		    lock.setEnabled(true);
		    lock.setVisible(true);
	    }
	    return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.menu_add_event:  
	        	// new event on the first day of the shown month
	         DateSerializer ds = new DateSerializer(year,month, 1 ,0,0);
	         Intent intent = new Intent(getBaseContext(),AddEvent.class);
			  intent.putExtra("date", ""+ds.getSerializedDate());
			 startActivity(intent);
	            return true;
	        case R.id.menu_preferences:
	        	startActivity(new Intent(this,Preferences.class));
	            return true;
	          case R.id.menu_templates:
		        	startActivity(new Intent(this,Templates.class));
		            return true;
	          case R.id.menu_categories:
		        	startActivity(new Intent(this,CategoryList.class));
		            return true;
	          case R.id.menu_search:
	        	    startActivity(new Intent(this,Search.class));
	        	return true;
	          case R.id.menu_statistics:
	        	    startActivity(new Intent(this,Statistics.class));
	        	return true;
			case R.id.menu_export:
				startActivity(new Intent(this,Export.class));
			    return true;
			case R.id.menu_lock:
				finish();
				    return true;
			case R.id.menu_today:
				// Today resets all three fields to the current date and redraws, the same as the
				// popup's Today entry.
				DateSerializer today =  new DateSerializer();
				year = today.getYear();
				month = today.getMonth();
				date = today.getDay();
				setGridCellAdapterToDate();
				  return true;
			case R.id.menu_goto:
				// Go to opens a picker preset to the selected day, and dateSetListener applies the
				// result.
				DatePickerDialog dp = new DatePickerDialog(context, dateSetListener, year,  month, date);
				dp.show();
				  return true;
	        default: 
	        	return super.onOptionsItemSelected(item);
	    }
	}
	
	   /**
	    * Takes the picked year, 0-based month and day as the new selection, then rebuilds the grid
	    * and list.
	    */
	   private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		   public void onDateSet(DatePicker view, int selectedYear, int monthOfYear, int dayOfMonth) {
		    year = selectedYear;
		    month = monthOfYear;
		    date = dayOfMonth;
		    setGridCellAdapterToDate();
		   }
	   };
	   
	   /**
	    * Builds the long-press menu for list rows. Menu info that is not an AdapterContextMenuInfo
	    * leaves the menu empty; otherwise other applications' alternative actions are offered for
	    * the intent's data URI with the row id appended.
	    */
	   @Override 
	    public void onCreateContextMenu(ContextMenu menu, View view,ContextMenu.ContextMenuInfo menuInfo) { 
	          AdapterView.AdapterContextMenuInfo info; 
	          // Tries to get the position of the item in the ListView that was 
	          // long-pressed. 
	          try { // Casts the incoming data object into the type for AdapterView objects. 
	        	  info = (AdapterView.AdapterContextMenuInfo) menuInfo; 
	      	} catch (ClassCastException e) {
	      		  return;
	      	} 

	MenuInflater inflater = getMenuInflater(); 
	inflater.inflate(R.menu.list_context_menu, menu); 
	 Intent intent = new Intent(null, Uri.withAppendedPath(
	 getIntent().getData(),
	 Integer.toString((int) info.id)) );
	 intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
	 menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
	 new ComponentName(this, CalendarStyle.class), null, intent, 0, null);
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
	             case R.id.context_edit: 
	                         Intent intent = new Intent(getBaseContext(),AddEvent.class);
	     				  intent.putExtra("_id", ""+info.id);
	     				 startActivity(intent);
	            	return true; 
	             case R.id.context_delete:
	            	// Delete the event that the context menu is for
	        	     getContentResolver().delete(eventUri, null, null);
	            	 updateWidget() ;
	            	 updateList();
	            	return true; 
	             default: 
	                 return super.onContextItemSelected(item); 
	          }
	    }
	    
	    @Override
        protected void onResume() {
            super.onResume();
            // Runs onCreate again on each resume, so the layout, listeners, theme and preferences
            // are reapplied and the day list is queried anew. The selected day is kept unless the
            // intent carries a "date" extra.
            onCreate(null);
          updateFilterIcon();
        }
	    
	    /**
	     * Broadcasts an update to the widget provider with the ids of all its placed widgets, so
	     * they redraw after an event is deleted.
	     */
	    void updateWidget() {
			Intent intent = new Intent(this, WidgetProvider.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

			AppWidgetManager manager = AppWidgetManager
					.getInstance(getApplication());
			int[] widgetIds = manager.getAppWidgetIds(new ComponentName(
					getApplication(), WidgetProvider.class));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
			sendBroadcast(intent);
		}
	    
	    /**
	     * Builds the "more" dropdown: a list view over popUpContents whose item clicks go to this
	     * activity's onItemClick, 160 dp wide and as tall as its content.
	     */
	    public PopupWindow menuPopup() {  
            
	        // initialize a pop up window type  
	        PopupWindow popupWindow = new PopupWindow(this);  
	      
	        // the drop down list is a list view  
	        ListView menuListView = new ListView(this);  
	      
	        // set our adapter and pass our pop up window contents  
	        menuListView.setAdapter(menuAdapter(popUpContents));  
	      
	        // set the item click listener  
	        menuListView.setScrollingCacheEnabled(false);  
	        menuListView.setOnItemClickListener(this);  
	      
	        // some other visual settings for popup window  
	        popupWindow.setFocusable(true);  
	        popupWindow.setWidth(Utils.getPixelsFromDips(160, getResources()));  
	        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
	      
	        // set the list view as pop up window content  
	        popupWindow.setContentView(menuListView);  
	      
	        return popupWindow;  
	    }  
	
	    private ArrayAdapter<String> menuAdapter(String menuItems[]) {  
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,  
	                android.R.layout.simple_list_item_1, menuItems) {  
	              
	            // each entry is "label::id"; the id goes into the view's tag
	            @Override  
	            public View getView(int position, View convertView, ViewGroup parent) {  
	            // Split on "::": part 0 is the label, part 1 the resource id kept as the tag.
	            // Every entry built in onCreate has both parts.
	            String val = this.getItem(position);
	            String[] vals = val.split("::");
	            val = vals[0];
	            String tag = vals[1];
	            // Rows are created with this activity as context, which onItemClick casts back to
	            // CalendarStyle.
	            TextView view = new TextView(CalendarStyle.this);
	            view.setText(val);
	            view.setTag(tag);
	            view.setTextSize(20);
	            view.setPadding(10, 10, 10, 10);
	            view.setTextColor(Color.WHITE);
	                return view;  
	            }  
	        };  
	      
	        return adapter;  
	    }

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// The view's context is this activity, since menuAdapter creates its rows with it.
			CalendarStyle event_main = (CalendarStyle) view.getContext();  
		    Animation fadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);  
		    // A 10 ms fade-in flashes the chosen row as the popup closes.
		    fadeInAnimation.setDuration(10);  
		  
		    view.startAnimation(fadeInAnimation);  
		    event_main.menuPopup.dismiss();  
		      
		    TextView clickedView = (TextView) view;  
		   
		    // The tag holds the resource id taken from the entry text, so comparing it with the
		    // R.string ids tells Today from Go to.
		    int stringId = Integer.parseInt(clickedView.getTag().toString());
		    if(stringId == R.string.today) {
		    	DateSerializer today =  new DateSerializer();
				year = today.getYear();
				month = today.getMonth();
				date = today.getDay();
				setGridCellAdapterToDate();
		    }else if(stringId == R.string.go_to) {
		    	DatePickerDialog dp = new DatePickerDialog(context, dateSetListener, year,  month, date);
				dp.show();
		    }
		}
	  
}
