/*
 * Gives the calendar one fixed look through the Theme interface. Each getter returns either a
 * drawable resource id from R or a color int parsed from a hex string. Nothing is stored, so any
 * instance gives the same answers and the getters can be called in any order. Each boolean getter
 * goes with a value getter: the grid is filled with a plain color rather than a drawable, no hook
 * is drawn, and event indicators are not filled.
 */
package com.telnevex.android.billreminder.trail.themes;

import android.graphics.Color;

import com.telnevex.android.billreminder.trail.R;

public class BlackCalendar implements Theme {

	@Override
	public int getPreviousMonthIcon() {
		return R.drawable.black_prev_icon;
	}

	@Override
	public int getNextMonthIcon() {
		return R.drawable.black_next_icon;
	}

	@Override
	public int getSummaryBackground() {
		return R.drawable.brown_gradient_bg;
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
		// Color.parseColor turns the "#RRGGBB" string into an opaque ARGB int again on every call.
		// This color applies because hasDateGridBackgroundColor returns true.
		return Color.parseColor("#fdfdfd");
	}

	@Override
	public int getDateGridBackground() {
		// 0 is not a valid resource id. It goes with hasDateGridBackground returning false.
		return 0;
	}

	@Override
	public int getDateGridCellBackground() {
		return R.drawable.black_selector;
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
		return R.drawable.black_gradient_bg;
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
		return R.drawable.title_gradient_bg;
	}

	@Override
	public boolean isFillEventIndicator() {
		return false;
	}

	@Override
	public int getUnPaidEventIndicator() {
		return R.drawable.yellow_mark;
	}

	@Override
	public int getPaidEventIndicator() {
		return R.drawable.green_mark;
	}

	@Override
	public int getEventIndicator() {
		// Same drawable as the unpaid indicator, for dates that have only one kind of event.
		return R.drawable.yellow_mark;
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#aeaeae");
	}

}
