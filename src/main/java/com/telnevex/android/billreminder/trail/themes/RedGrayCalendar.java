/*
 * Serves Theme lookups from constants: drawable ids from R and hex colors parsed on each call.
 * Since no state exists, the getter order does not matter. Like BlueCalendar, it fills event
 * indicators, and like RedCalendar it turns the hook on. The selected and plain dates share one
 * font color, so only the background shows which date is selected.
 */
package com.telnevex.android.billreminder.trail.themes;

import android.graphics.Color;

import com.telnevex.android.billreminder.trail.R;

public class RedGrayCalendar implements Theme {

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
		return R.drawable.orange_gradient_bg;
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
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getDateGridBackground() {
		// 0 is no resource id. It goes with hasDateGridBackground returning false.
		return 0;
	}

	@Override
	public int getDateGridCellBackground() {
		return R.drawable.red_gray_selector;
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
		return R.drawable.red_gradient_bg;
	}

	@Override
	public int getHeaderColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public boolean hasHook() {
		return true;
	}

	@Override
	public int getHookImage() {
		return R.drawable.hook;
	}

	@Override
	public int getDayColor() {
		return Color.parseColor("#b92f2f");
	}

	@Override
	public int getDayHeader() {
		return R.drawable.light_cream_brown_gradient_bg;
	}

	@Override
	public int getActiveDateFontColor() {
		// Same value as getDateFontColor, so selection changes only the cell background, not the
		// text color.
		return Color.parseColor("#666666");
	}

	@Override
	public int getTodayDateFontColor() {
		return Color.parseColor("#b55e5e");
	}

	@Override
	public int getDateFontColor() {
		return Color.parseColor("#666666");
	}

	@Override
	public int getActiveDateGridCellBackground() {
		return R.drawable.red_circle;
	}

	@Override
	public boolean isFillEventIndicator() {
		// True, so the indicator drawables below fill the date box and the date is drawn over it.
		return true;
	}

	@Override
	public int getUnPaidEventIndicator() {
		return R.drawable.red_indicator;
	}

	@Override
	public int getPaidEventIndicator() {
		return R.drawable.green_indicator;
	}

	@Override
	public int getEventIndicator() {
		// Reuses the selected date background rather than the paid or unpaid indicator, for dates
		// with only one kind of event.
		return R.drawable.red_circle;
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#cecccc");
	}

}
