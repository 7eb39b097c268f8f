/*
 * Supplies the cells of a month grid. buildCalendar fills a list of strings of the form
 * day-type-month-year: trailing days of the previous month, every day of the given month, then
 * leading days of the next month. getCount, getItem and getView read that list by position. The
 * constructor queries the Event provider for the span from the first cell's date to the last and
 * reduces the rows to one status per day in eventsList. getView parses each cell string back into
 * a date, colours it with the calendar theme from Preferences, highlights today and the selected
 * day, and marks days found in eventsList as paid or unpaid.
 */
package com.telnevex.android.billreminder.trail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.db.Event;
import com.telnevex.android.billreminder.trail.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class CalendarDateAdapter extends BaseAdapter {
	private static final String tag = "GridCellAdapter";
	private final Context mContext;

	private final List<String> list;
	/**
	 * Maps a day's serialized date at 00:00 to a single event status for that day, as filled by
	 * the constructor.
	 */
	private final HashMap<Long, Integer> eventsList;
	private static final int DAY_OFFSET = 1;

	/**
	 * Non-leap month lengths indexed by zero-based Calendar month; getNumberOfDaysOfMonth corrects
	 * February.
	 */
	private final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	private int daysInMonth;
	private int currentDayOfMonth;
	private int currentWeekDay;
	Cursor eventCursor;
	/**
	 * Day of month highlighted in getView; it is compared only against cells of the shown month.
	 */
	private int selectedDate;
	private DateSerializer today; 

	Theme calendarTheme;

	public CalendarDateAdapter(Context context, int textViewResourceId,
			int month, int year, int selectedDate) {

		mContext = context;
		list = new ArrayList<String>();
		eventsList = new HashMap<Long, Integer>();

		Calendar calendar = Calendar.getInstance();
		setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
		setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
		this.selectedDate = selectedDate;
		today = new DateSerializer();
		this.buildCalendar(month, year);
		
		calendarTheme = Preferences.getCalendarTheme(context);

		// The first and last cells give the query range. Parts 0, 2 and 3 of a cell string are
		// day, month and year, and part 1 is the cell type.
		String[] startDateString = list.get(0).split("-");

		int startEventLoadDay = Integer.parseInt(startDateString[0]);
		int startEventLoadMonth = Integer.parseInt(startDateString[2]);
		int startEventLoadYear = Integer.parseInt(startDateString[3]);

		DateSerializer startEventLoadDate = new DateSerializer(startEventLoadYear, startEventLoadMonth, startEventLoadDay, 0, 0);

		String[] endDateString = list.get(list.size() - 1).split("-");

		int endEventLoadDay = Integer.parseInt(endDateString[0]);
		int endEventLoadMonth = Integer.parseInt(endDateString[2]);
		int endEventLoadYear = Integer.parseInt(endDateString[3]);

		DateSerializer endEventLoadDate = new DateSerializer(endEventLoadYear, endEventLoadMonth, endEventLoadDay, 0, 0);

		String where = Event.EVENT_DATE + " >= " + startEventLoadDate.getSerializedDate() + " AND " + Event.EVENT_DATE + " <= " + endEventLoadDate.getSerializedDate();

		// When the hide-completed preference is on, rows with STATUS 1 are left out of the query.
		if(Preferences.getIsHideCompleted(mContext)){
			where += " AND " + Event.STATUS + " != 1";
		}


		ContentResolver contentResolver = mContext.getContentResolver();			

		eventCursor = contentResolver.query(Event.CONTENT_URI,
				CalendarStyle.PROJECTION, where, null, Event.DEFAULT_SORT_ORDER);

		if (eventCursor != null) {

			// Each event time is cut to midnight, so all events of one day share one key, the same
			// key getView builds from a cell's date.
			while (eventCursor.moveToNext()) {
				long tempDate = eventCursor.getLong(eventCursor.getColumnIndex(Event.EVENT_DATE));
				DateSerializer tempDateObj = new DateSerializer(tempDate);
				tempDateObj.setHours(0);
				tempDateObj.setMinutes(0);
				long date = tempDateObj.getSerializedDate();
				int status = eventCursor.getInt(eventCursor.getColumnIndex(Event.STATUS));
				// Once a day holds a non-paid status it keeps it. A paid row followed by an unpaid
				// row gives unpaid, and an unpaid row followed by a paid row stays unpaid.
				if(eventsList.containsKey(date)){
					int eventStatus = eventsList.get(date);
					// A non-paid bill on the same day overrides a paid one
					if(eventStatus == Utils.TASK_STATE_PAID){
						eventsList.put(date, status);	
					}
				}
				else{
					eventsList.put(date, status);
				}
			}

		} 
		// The cursor is closed once the map is built; exceptions from close are ignored.
		try{
			if(eventCursor != null)
			{
				eventCursor.close();
			}
		}catch(Exception e){
		}


	}

	/**
	 * Get the number of day per month
	 * 
	 * @param month
	 * @param year
	 * @return number of day per month
	 */
	private int getNumberOfDaysOfMonth(int month, int year) {
		// Only February varies. GregorianCalendar.isLeapYear gives 29 for a leap year; otherwise
		// the table's 28 is returned.
		if (month == Calendar.FEBRUARY) {
			GregorianCalendar cal = new GregorianCalendar(year, month, 1);
			if (cal.isLeapYear(cal.get(Calendar.YEAR))) {
				return 29;
			}
		}
		return daysOfMonth[month];
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Builds the grid cells of a month as "day-type-month-year",
	 * type 1 = previous month, 2 = current month, 4 = next month
	 * 
	 * @param month
	 * @param year
	 */
	private void buildCalendar(int month, int year) {
		daysInMonth = getNumberOfDaysOfMonth(month, year);

		int currentYear, previousYear, nextYear;
		int currentMonth, previousMonth, nextMonth;

		GregorianCalendar cal = new GregorianCalendar(year, month, 1);

		currentYear = year;
		currentMonth = month;
		// Previous and next month
		if (currentMonth == Calendar.DECEMBER) {
			previousMonth = currentMonth - 1;
			previousYear = currentYear;
			nextYear = currentYear + 1;
			nextMonth = Calendar.JANUARY;
		} else if (currentMonth == Calendar.JANUARY) {
			previousMonth = Calendar.DECEMBER;
			previousYear = currentYear - 1;
			nextYear = currentYear;
			nextMonth = Calendar.FEBRUARY;
		} else {
			previousMonth = currentMonth - 1;
			previousYear = currentYear;
			nextYear = currentYear;
			nextMonth = currentMonth + 1;
		}


		// Add previous month dates ("filler spots")		
		int firstDayOfMonth = cal.get(Calendar.DAY_OF_WEEK) - 1;
		
		int previousDatesNeeded = 0;
		
		// Counts the leading cells from the previous month so that day 1 lands under the
		// configured first weekday. For a month starting on Wednesday (3), a startDayOfWeek of 1
		// gives 3 - 1 = 2, and a startDayOfWeek of 5 gives 3 + (7 - 5) = 5.
		if(firstDayOfMonth == CalendarStyle.startDayOfWeek){
			previousDatesNeeded = 0;
		}
		else if(firstDayOfMonth > CalendarStyle.startDayOfWeek){
			previousDatesNeeded = firstDayOfMonth - CalendarStyle.startDayOfWeek;
		}
		else{
			previousDatesNeeded = (firstDayOfMonth + (7 - CalendarStyle.startDayOfWeek));
		}

		int prevDaysInMonth = getNumberOfDaysOfMonth(previousMonth,
				previousYear);

		// Fillers are the last days of the previous month. With 30 days there and 2 needed, they
		// start at 29, giving cells 29 and 30.
		int firstFillerDay = prevDaysInMonth - previousDatesNeeded + 1;

		for (int i = 0; i < previousDatesNeeded; i++) {
			list.add(String.valueOf(firstFillerDay + i) + "-1-" + previousMonth + "-" + previousYear);

		}

		// Add current month days
		for (int i = 1; i <= daysInMonth; i++) {
			list.add(String.valueOf(i) + "-2-" + month + "-" + year);
		}

		for (
				int i = 0;
				i < list.size() % 7;
				i++) {
			list.add(String.valueOf(i + 1) + "-4-" + nextMonth + "-" + nextYear);
		}


	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.date_gridcell, parent, false);
		}

		TextView dayText = (TextView) row.findViewById(R.id.day);
		ImageView eventIndicator = (ImageView) row.findViewById(R.id.event_indicator);
		
		// The cell string is split back into its parts; the month stays zero-based, matching how
		// DateSerializer is built elsewhere in this adapter.
		String[] dateValues = list.get(position).split("-");
		int day = Integer.parseInt(dateValues[0]);
		int month = Integer.parseInt(dateValues[2]);
		int year = Integer.parseInt(dateValues[3]);
		boolean active = false;


		dayText.bringToFront();
		dayText.setText("" + day);
		// Background, indicator and text colour are set on every call because a recycled row may
		// still carry another cell's look.
		row.setBackgroundResource(calendarTheme.getDateGridCellBackground());
		eventIndicator.setVisibility(View.VISIBLE);
		eventIndicator.setBackgroundResource(0);
		// Today is compared field by field with the DateSerializer made when the adapter was
		// built.
		if(today.getYear() == year && today.getMonth() == month && today.getDay() == day ){
			dayText.setTextColor(calendarTheme.getTodayDateFontColor());
		}
		else{
			dayText.setTextColor(calendarTheme.getDateFontColor());
		}
		
		// Only cells of the shown month can be the selected date. The selected cell gets the
		// active colours, and its indicator is hidden.
		if (dateValues[1].equals("2")) {
			row.setTag(day + "-" + month + "-" + year);		
			if(day == selectedDate){		
				dayText.setTextColor(calendarTheme.getActiveDateFontColor());
				row.setBackgroundResource(calendarTheme.getActiveDateGridCellBackground());
				active = true;
				eventIndicator.setVisibility(View.GONE);				
			}
		}	
		// Filler cells from neighbouring months get the disabled font colour. Every cell is tagged
		// day-month-year with the zero-based month.
		if (dateValues[1].equals("1")
				|| dateValues[1].equals("4")) {
			dayText.setTextColor(calendarTheme.getDisabledDateFontColor());
			row.setTag(day + "-" + month + "-" + year);
		}
		else{
			row.setTag(day + "-" + month + "-" + year);
		}
		
		// Events are looked up by the same midnight key used when eventsList was built.
		DateSerializer dateSerializeObj = new DateSerializer(year, month, day, 0, 0);
		if(eventsList.containsKey(dateSerializeObj.getSerializedDate())){		
			int status = eventsList.get(dateSerializeObj.getSerializedDate());
			int color;
			if(status == Utils.TASK_STATE_PAID){
				color = calendarTheme.getPaidEventIndicator();				
			}
			else{
				color = calendarTheme.getUnPaidEventIndicator();
			}	
			// Fill mode paints the whole cell in the status colour, except that the selected cell
			// keeps its active background; otherwise only the indicator view gets the colour.
			if(calendarTheme.isFillEventIndicator()){
				if(!active){
					row.setBackgroundResource(color);
				}
			}
			else{			
				eventIndicator.setBackgroundResource(color);
			}
		}
		
		// In fill mode the indicator view is stretched over the whole cell.
		if(calendarTheme.isFillEventIndicator()){
			eventIndicator.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		}

		return row;
	}

	public int getCurrentDayOfMonth() {
		return currentDayOfMonth;
	}

	private void setCurrentDayOfMonth(int currentDayOfMonth) {
		this.currentDayOfMonth = currentDayOfMonth;
	}
	public void setCurrentWeekDay(int currentWeekDay) {
		this.currentWeekDay = currentWeekDay;
	}
	public int getCurrentWeekDay() {
		return currentWeekDay;
	}

	/**
	 * List positions serve as item ids.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}


}
