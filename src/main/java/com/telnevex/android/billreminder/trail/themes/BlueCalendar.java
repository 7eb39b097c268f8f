/*
 * Defines a calendar theme as constant lookups required by Theme. Drawable ids come from R, and
 * colors are parsed from hex strings each time they are asked for. No fields are kept, so calls
 * need no order. Unlike most themes here, event indicators are filled: the interface says the
 * indicator then fills the date box and the date is drawn over it in the active date font color.
 */
package com.telnevex.android.billreminder.trail.themes;

import android.graphics.Color;

import com.telnevex.android.billreminder.trail.R;

public class BlueCalendar implements Theme {

	@Override
	public int getPreviousMonthIcon() {
		return R.drawable.prev_icon_2;
	}

	@Override
	public int getNextMonthIcon() {
		return R.drawable.next_icon_2;
	}

	@Override
	public int getSummaryBackground() {
		return R.drawable.title_gradient_bg;
	}

	@Override
	public boolean hasDateGridBackground() {
		return false;
	}

	@Override
	public boolean hasDateGridBackgroundColor() {
		return true;
	}

	@Override
	public int getDateGridBackgroundColor() {
		return Color.parseColor("#fdfdfd");
	}

	@Override
	public int getDateGridBackground() {
		// Returns 0, which is no resource id, because hasDateGridBackground is false. The grid
		// uses the flat color above instead.
		return 0;
	}

	@Override
	public int getDateGridCellBackground() {
		return R.drawable.blue_selector;
	}

	@Override
	public int getGridFontSize() {
		return 0;
	}

	@Override
	public int getHeaderFontSize() {
		return 0;
	}

	@Override
	public int getHeaderBackground() {
		return R.drawable.blue_gradient_bg;
	}

	@Override
	public int getHeaderColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public boolean hasHook() {
		return false;
	}

	@Override
	public int getHookImage() {
		return R.drawable.hook;
	}

	@Override
	public int getDayColor() {
		return Color.parseColor("#353535");
	}

	@Override
	public int getDayHeader() {
		return R.drawable.cream_gradient_bg;
	}
	
	@Override
	public int getActiveDateFontColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getTodayDateFontColor() {
		return Color.parseColor("#d46a11");
	}

	@Override
	public int getDateFontColor() {
		return Color.parseColor("#454545");
	}

	@Override
	public int getActiveDateGridCellBackground() {
		return R.drawable.rounded_blue;
	}

	@Override
	public boolean isFillEventIndicator() {
		// True, so the indicator drawables below stand in for the date box background when a date
		// has events.
		return true;
	}

	@Override
	public int getUnPaidEventIndicator() {
		return R.drawable.rounded_red;
	}

	@Override
	public int getPaidEventIndicator() {
		return R.drawable.rounded_gray;
	}

	@Override
	public int getEventIndicator() {
		// Same drawable as the paid indicator, used when a date has only one type of event.
		return R.drawable.rounded_gray;
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#aeaeae");
	}

}
