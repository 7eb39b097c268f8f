/*
 * Feeds the seven-cell weekday header row. getView inflates the same date_gridcell layout the date
 * grid uses, hides its event indicator, and writes getItem's short day name into the text view
 * named by textViewResourceId. The theme is read once in the constructor, so a later theme change
 * shows only in a new adapter.
 */
package com.telnevex.android.billreminder.trail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnevex.android.billreminder.trail.themes.Theme;

import java.text.DateFormatSymbols;

/**
 * The seven short day names above the date grid, starting from CalendarStyle.startDayOfWeek
 * (0 = Sunday), in the calendar theme's day colour.
 */
public class CalendarDaysAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Id of the TextView inside date_gridcell that receives the day name.
	 */
	private final int textViewResourceId;
	/**
	 * Index 1 is Sunday and 7 is Saturday; index 0 is empty.
	 */
	private final String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();
	private final Theme calendarTheme;

	public CalendarDaysAdapter(Context context, int textViewResourceId) {
		mContext = context;
		this.textViewResourceId = textViewResourceId;
		calendarTheme = Preferences.getCalendarTheme(context);
	}

	@Override
	public int getCount() {
		return 7;
	}

	@Override
	public String getItem(int position) {
		// With startDayOfWeek 1 (Monday), position 0 gives (1 + 0) % 7 + 1 = 2, Monday's slot, and
		// position 6 gives (1 + 6) % 7 + 1 = 1, Sunday; the +1 steps past the empty index 0.
		return shortWeekdays[(CalendarStyle.startDayOfWeek + position) % 7 + 1];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.date_gridcell, parent, false);
			// This runs only on inflation, so a reused convertView keeps whatever visibility it
			// already has.
			row.findViewById(R.id.event_indicator).setVisibility(View.GONE);
		}
		TextView dayText = (TextView) row.findViewById(textViewResourceId);
		dayText.setText(getItem(position));
		dayText.setTextColor(calendarTheme.getDayColor());
		return row;
	}
}
