/*
 * Turns an event cursor into an expandable list with three fixed groups: overdue, today and
 * upcoming. The constructor does all the data work once. It maps category ids to names, walks
 * every event, places each one in a group by comparing its date with today, and flattens its
 * fields into one tab-separated string. These strings are stored in a two-dimensional array of
 * fixed width. getChildView, getChildId and getGroupView only split those strings and never read
 * the cursor again. The upcoming header opens a day-count picker, which saves the preference and
 * asks the hosting Overview screen to refresh.
 */
package com.telnevex.android.billreminder.trail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnevex.android.billreminder.trail.db.Category;
import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.db.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SimpleCursorOverviewList extends BaseExpandableListAdapter {

	/**
	 * There is one row per group, in arrGroupelements order. Every row has the same length, and
	 * slots beyond a group's real children stay null.
	 */
	String[][] arrChildelements;
	String[] arrGroupelements;
	Resources resources;
	boolean showCount = false;	
	boolean showNotes = false;
	int orderType;
	Cursor  cursor; 
	
	private Context context;

	public SimpleCursorOverviewList(Context context, Cursor cursorEvents) {
		this.context = context;
		this.cursor = cursorEvents;
		List<String> lstGroup = new ArrayList<String>();
		
		resources = context.getResources();	
		
		// Maps category id to name. It is loaded once so the event loop below does not need a
		// query per event.
		HashMap<Long, String> hmCat = new HashMap<Long, String>();
		String where = null;
		Cursor  	cCat = context.getContentResolver()
    						.query(Category.CONTENT_URI, 
				            CategoryList.PROJECTION, 
				            where, 
				            null, 
				            Category.DEFAULT_SORT_ORDER );
		cCat.moveToFirst();
		
		// Walks exactly getCount rows, advancing after each read.
		for (int i=0;i<cCat.getCount();i++){
			long id = cCat.getLong(cCat.getColumnIndex("_id"));
			String name = cCat.getString(cCat.getColumnIndex(Category.CATEGORY_NAME));
			hmCat.put(id, name);
			cCat.moveToNext();
		}		

		if (cCat != null) {
			cCat.close();
		}				
		
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String group = "";

		// Today at hour and minute zero, used as the reference for grouping.
		DateSerializer today = new DateSerializer(year, month, day, 0, 0);
		
		showCount = Preferences.getIsShowDaysCount(context);
		showNotes = Preferences.getIsShowNotes(context);
		String categoryName = "";		
		long categoryId;
		HashMap<String, String> hmChild = new HashMap<String, String>();
		
		// The group names are these localized strings. getChildView and getGroupView later
		// identify each group by comparing against the same resources.
		String overdue = resources.getString(R.string.overdue);
		String today_bill = resources.getString(R.string.today);
		String upcoming = resources.getString(R.string.upcoming);
		
		int maxGroupSize = 0;
		int sizeToday = 0;
		int sizeUpcoming = 0;
		
		int iSize = 0;
		
		String childRow= "";
		String separator = "\t";
		if (cursor.getCount() > 0) {			
			if (cursor.moveToFirst()) {
				do {					
					/* Fetch records from cursor */
					String title = cursor.getString(cursor.getColumnIndex(Event.TITLE));	
					
					categoryId = cursor.getLong(cursor.getColumnIndex(Event.CATEGORY_ID));
					categoryName = hmCat.get(categoryId);
					// An event whose category id has no entry in the map is shown with the
					// no_category string.
					if(	categoryName==null)  {categoryName = context.getResources().getString(R.string.no_category);}
					
					long specificDate = cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE));	
					DateSerializer ds = new DateSerializer(specificDate);
					int eventDay = ds.getDay();						
					int eventMonth = ds.getMonth();
					int eventYear = ds.getYear();	
					
					int priorityid = cursor.getInt(cursor.getColumnIndex(Event.PRIORITY_ID));
					// Stored as year-month-day joined by hyphens, using DateSerializer's own month
					// value. getChildView splits it back apart and adds one to the month only when
					// formatting.
					String date = eventYear+"-"+eventMonth+"-"+eventDay;
					
					double amount = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));
					int status = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
					int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
					
					String description = cursor.getString(cursor.getColumnIndex(Event.DESCRIPTION));
					if(description==null){description="";}
					group = "";
					
					// A serialized date equal to today's goes to today, a later one to upcoming,
					// and an earlier one to overdue.
					if (ds.getSerializedDate() >= today.getSerializedDate()) {
						if (ds.getSerializedDate() == today.getSerializedDate()) {
							group = today_bill;
						} else if(ds.getSerializedDate() > today.getSerializedDate()) {
							group = upcoming;
						}
						else{
							group = overdue;
						}
					}else{
						group = overdue;
					}
					
					
					// Remove tabs
					title = title.replace("\t", " ");
					// Tabs are the field separator, so a tab inside any value would shift every
					// later field when the row is split.
					categoryName = categoryName.replace("\t", " ");
					date = date.replace("\t", " ");
					description = description.replace("\t", " ");
					
					//Trim data
					title = title.trim();
					categoryName = categoryName.trim();
					date = date.trim();
					description = description.trim();
					

					
				
					// Field layout by index: 0 is _id, 1 title, 2 category, 3 date, 4 amount, 5
					// type, 6 status, 7 priority id and 8 description.
					childRow = cursor.getLong(cursor.getColumnIndex("_id"))+""+ separator + title + separator + categoryName + separator + date + separator + amount + separator + type + separator + status + separator + priorityid +separator+description;
					// The first row of a group starts that group's string. Later rows are appended
					// after a newline, which keeps cursor order within the group.
					if (!lstGroup.contains(group)) {
						lstGroup.add(group);
						hmChild.put(group, childRow);
						// iSize counts the rows since the last new group appeared, and
						// maxGroupSize keeps the largest such count. That value later sets the
						// width of arrChildelements.
						maxGroupSize = Math.max(maxGroupSize, iSize); 
						iSize = 1;
					} else {
						String temp = hmChild.get(group);						
						if(temp==null){temp = "";};
						if(!temp.equals("")){childRow = temp+"\n"+childRow;}
						hmChild.put(group, childRow);
						iSize++;
					}

				} while (cursor.moveToNext());
		
			}			
			// Counts the run still open when the loop ends, which the new-group branch never
			// reached.
			maxGroupSize = Math.max(maxGroupSize, iSize);
		}		
		
		// The group list is rebuilt in a fixed order. All three groups therefore appear even when
		// a group had no events, and their order does not depend on cursor order.
		lstGroup.clear();
		lstGroup.add(overdue);
		lstGroup.add(today_bill);
		lstGroup.add(upcoming);
		
		arrGroupelements = lstGroup.toArray(new String[lstGroup.size()]);
		int iMaxSize = Math.max(Math.max(maxGroupSize, sizeToday), sizeUpcoming);
		// Every group gets iMaxSize slots. A group with fewer rows keeps null in its trailing
		// slots, and getChildrenCount still reports iMaxSize, so getChildView has to hide those
		// slots. An empty cursor gives width 0 and no children at all.
		arrChildelements = new String[arrGroupelements.length][iMaxSize];
		
		int i = 0;
		for (String s_group : arrGroupelements) {
			String s_temp = hmChild.get(s_group);
			if(s_temp==null){s_temp="";}
			// For a group with no rows, "" splits into a single empty string. That string lands in
			// slot 0 and is later treated as an empty row.
			String[] arrChild = s_temp.split("\n");
			for(int j=0;j<arrChild.length;j++){
				// Stops a group that has more rows than the width; it is cut off instead of
				// overflowing its row.
				if (j >= arrChildelements[i].length) {
					break;
				}				
				arrChildelements[i][j] = arrChild[j];
			}
			i++;
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null for padding slots beyond a group's real rows.
		return arrChildelements[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		long id = 0;
		try{
			String s = arrChildelements[groupPosition][childPosition];
			if(s!=null && s != ""){
				// Field 0 is the event _id. A null, empty or unparsable slot yields 0, and any
				// parse error is printed and swallowed.
				id = Long.parseLong((s.split("\t")[0]).trim());
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
			
		}
		return id;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,ViewGroup parent) {
		double amount = 0;
		String status = "";
		String v_status = "";
		String day = "";
		int color;
		int p_type;	
		
		View view = convertView;
		if(view == null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item, null);
		}
		TextView tv = (TextView)view.findViewById(R.id.item_title);
		TextView description = (TextView)view.findViewById(R.id.description);
		TextView tvAmount = (TextView)view.findViewById(R.id.amount);
		TextView tvStatus = (TextView)view.findViewById(R.id.status);
		TextView priority = (TextView)view.findViewById(R.id.priority_color);
		TextView tvDays = (TextView)view.findViewById(R.id.days_count);	
		TextView tvNotes = (TextView)view.findViewById(R.id.notes);
		
		try{
			String group = "";
			// A padding slot is null and becomes empty here, which sends it to the branch below
			// that hides everything.
			String s_record = arrChildelements[groupPosition][childPosition];
			if(s_record==null){s_record="";}
			if(s_record.length()!=0){
				String[] arrRecord = s_record.split("\t");
			tv.setText(arrRecord[1]);
			// Notes are field 8. String.split drops trailing empty strings, so an empty
			// description leaves only eight fields and the notes view is hidden.
			if(arrRecord.length>8){
			String notes = arrRecord[8];
			if(showNotes){tvNotes.setText(notes);tvNotes.setVisibility(View.VISIBLE);}else{tvNotes.setVisibility(View.GONE);}
			}else{tvNotes.setVisibility(View.GONE);	}
			tv.setText(arrRecord[1]);			
			
			// An amount field such as "120.0" parses to 120.0; anything unparsable shows as 0.
			try {amount = Double.parseDouble(arrRecord[4].trim());
			} catch (Exception e) { amount = 0; }	
			tvAmount.setText(Preferences.getFormattedCurrency(context, amount+""));
			
			// Uses the same status mapping as the event list. A non-numeric field throws and falls
			// into the catch below, which hides the row.
			int n_status = Integer.parseInt(arrRecord[6]);
			
			if(n_status == 2){
				v_status = resources.getString(R.string.status_unpaid);
				color = resources.getColor(R.color.unpaid);
			}else if(n_status == 1){
				v_status = resources.getString(R.string.status_paid);
				color = resources.getColor(R.color.paid);
			}
			else{
				v_status = resources.getString(R.string.status_unpaid);
				color = resources.getColor(R.color.unpaid);
			}
			tvStatus.setTextColor(color);
			tvStatus.setText(v_status);
			
			String vDate = arrRecord[3];
			String[] arrDate = vDate.split("-");
			int year = Integer.parseInt(arrDate[0].trim());
			int month = Integer.parseInt(arrDate[1].trim());
			int eventDay = Integer.parseInt(arrDate[2].trim());
			 	
		    // The stored month is the raw DateSerializer value, so one is added here before
		    // formatting.
		    String date = Preferences.getFormattedDate(context, year, month + 1, eventDay) + " | ";
		    String categoryname = arrRecord[2];
		    p_type = Integer.parseInt(arrRecord[5]);
		    
		    status = null;				
				// 1 = payable, 2 = receivable
				if(p_type == 1){
					status = resources.getString(R.string.payable);
					description.setTextColor(context.getResources().getColor(R.color.payable));					 
				}
				else if(p_type == 2){
					
					status = resources.getString(R.string.receivable);
					description.setTextColor(context.getResources().getColor(R.color.receivable));					
				}
				description.setText(date+categoryname);
				// The day count is shown only when the preference is on. Overdue passes the event
				// date first and today second, and upcoming does the reverse, so the earlier date
				// always comes first.
				if(showCount){
					tvDays.setVisibility(View.VISIBLE);
					Calendar calendar = Calendar.getInstance(Locale.getDefault());				
					int month1 = calendar.get(Calendar.MONTH);
					int year1 = calendar.get(Calendar.YEAR);
					int day1 = calendar.get(Calendar.DAY_OF_MONTH);
	
					DateSerializer today = new DateSerializer(year1, month1, day1, 0, 0);
					DateSerializer eventDate= new DateSerializer(year, month, eventDay, 0, 0);				
					
					group = arrGroupelements[groupPosition];
					if(group.equals(resources.getString(R.string.overdue))){
						day = Utils.getDateDifference(eventDate.getSerializedDate(),
								today.getSerializedDate()) + " ago ";
						priority.setTextSize(44);
						}
					else if(group.equals(resources.getString(R.string.today))){
						// Today's rows hide the count. For a group name that matches none of the
						// three, day stays empty.
						tvDays.setVisibility(View.GONE);
						priority.setTextSize(34);
						}					
					
					else if(group.equals(resources.getString(R.string.upcoming))){
						day = Utils.getDateDifference(today.getSerializedDate(),
								eventDate.getSerializedDate()) + " more ";
						priority.setTextSize(44);
						}				
									
					tvDays.setText(day);
				}
				// p_type is reused here for field 7, the priority id. 3 is high, 1 is low, and 2
				// or any other value is normal.
				p_type = Integer.parseInt(arrRecord[7]);
				
				if(p_type==3){
					color = resources.getColor(R.color.priority_high);
				}else if(p_type==2){
					color= resources.getColor(R.color.priority_normal);
				}else if(p_type==1){
					color =resources.getColor(R.color.priority_low);
				}else{
					color =resources.getColor(R.color.priority_normal);
				}		
				priority.setBackgroundColor(color);
				priority.setText(" ");
				// Every view is shown again here, because a recycled view may have been hidden
				// earlier for an empty slot.
				tv.setVisibility(View.VISIBLE);
				description.setVisibility(View.VISIBLE);
				tvAmount.setVisibility(View.VISIBLE);
				tvStatus.setVisibility(View.VISIBLE);
				priority.setVisibility(View.VISIBLE);
				view.setVisibility(View.VISIBLE);
			}else{
				// An empty slot collapses the whole row. tvNotes and tvDays are left as they are
				// in this branch.
				tv.setVisibility(View.GONE);
				description.setVisibility(View.GONE);
				tvAmount.setVisibility(View.GONE);
				tvStatus.setVisibility(View.GONE);
				priority.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
			}			
			if (childPosition % 2 == 0) {
				view.setBackgroundResource(R.drawable.list_selector_even);			
			} else {
				view.setBackgroundResource(R.drawable.list_selector_odd);
			}
		}
		catch(Exception ex){
			// Any parse or index failure collapses the row the same way instead of throwing out of
			// the adapter.
			tv.setVisibility(View.GONE);
			description.setVisibility(View.GONE);
			tvAmount.setVisibility(View.GONE);
			tvStatus.setVisibility(View.GONE);
			priority.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}	
		
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Reports the fixed width, which includes the null padding slots.
		return arrChildelements[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the group's child string array, not its name.
		return arrChildelements[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return arrGroupelements.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group id is 0, which is one reason hasStableIds reports false.
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_header, null);
		}
		TextView tv = (TextView) view.findViewById(R.id.item_title);
		TextView no_bills = (TextView) view.findViewById(R.id.no_bills);
		TextView empty_label = (TextView) view.findViewById(R.id.empty_label);
		TextView upcoming_days = (TextView) view.findViewById(R.id.upcoming_days);
		tv.setText("" + arrGroupelements[groupPosition]);
		
		boolean isEmpty = true;
		// A group counts as non-empty once any slot splits into more than one field. The lone ""
		// placeholder of an empty group never does.
		for (int i = 0; i < arrChildelements[groupPosition].length; i++) {
			if (arrChildelements[groupPosition][i] != null) {
				String[] details = arrChildelements[groupPosition][i].split("\t");
				if (details.length > 1) {					
					isEmpty = false;
					break;
				}
			}
		}
		if(isEmpty){
			// The empty message is placed below the title. Otherwise, zero-size layout params
			// collapse that view.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, R.id.item_title);
			no_bills.setLayoutParams(params);
			no_bills.setText(resources.getString(R.string.no_events));
		}else{
			no_bills.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
			no_bills.setText("");
		}
		String group = arrGroupelements[groupPosition];
		// Each header's gradient and visible labels are chosen by its group name. Only upcoming
		// shows the day-count label.
		if(group.equals(resources.getString(R.string.overdue))){
			tv.setBackgroundResource(R.drawable.red_gradient_bg);
			empty_label.setVisibility(View.GONE);
			upcoming_days.setVisibility(View.GONE);
		}
		else if(group.equals(resources.getString(R.string.today))){
			tv.setBackgroundResource(R.drawable.leaf_green_gradient_bg);
			empty_label.setVisibility(View.VISIBLE);
			upcoming_days.setVisibility(View.GONE);
			}
		
		else if(group.equals(resources.getString(R.string.upcoming))){
			tv.setBackgroundResource(R.drawable.voilet_gradient_bg);
			empty_label.setVisibility(View.VISIBLE);
			upcoming_days.setVisibility(View.VISIBLE);
			upcoming_days.setText(Preferences.getUpcomingBillDays(context)+" "+"Days");
			// Tapping the day-count label opens the day picker.
			upcoming_days.setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View v) {
					showUpcomingDaysList();					
				}
			});
			}
		else{
			tv.setBackgroundResource(R.drawable.title_gradient_bg);
			empty_label.setVisibility(View.VISIBLE);
			upcoming_days.setVisibility(View.GONE);
		}
		view.setBackgroundColor(Color.WHITE);
		// The parent must be an ExpandableListView. The group is expanded again each time its
		// header is bound, so groups stay open.
		ExpandableListView elv = (ExpandableListView) parent;
		elv.expandGroup(groupPosition);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public String[] getGroupArray(){
		return arrGroupelements;
	}
	
	public String[][] getChildArray(){
		return arrChildelements;
	}
	
	/**
	 * Shows a single-choice list from "1 Day" to "30 Days"; the chosen number becomes the
	 * upcoming-days preference.
	 */
	protected void showUpcomingDaysList() {

		   AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                   context);
           builderSingle.setTitle("Upcoming");           
           final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
            		   context,
                   android.R.layout.select_dialog_singlechoice);
           	arrayAdapter.add("1 Day");
           for (int i=2;i<31;i++){
        	   arrayAdapter.add(i +" Days");
           }
           builderSingle.setAdapter(arrayAdapter,
                   new DialogInterface.OnClickListener() {

                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           String strName = arrayAdapter.getItem(which);
                           // Example: "12 Days" becomes "12 s" after "Day" is removed, then "12 "
                           // after "s" is removed, and trims to 12.
                           strName = strName.replace("Day", "");
                           strName = strName.replace("s", "");
                           strName = strName.trim();
                          int noOfDays = Integer.parseInt(strName);
                         
                          Preferences.saveUpcomingBillDays(context, noOfDays);
                           
                          // The context must be an Overview, otherwise this cast throws. The
                          // widget is updated first, then the content is reloaded with the new day
                          // count.
                          Overview overview = (Overview)context;
                          overview.updateWidget(); 
                          overview.loadContent();
                          dialog.dismiss();
                   
                       }
                   });               
         builderSingle.show();       
	}	
	
	
}
