/*
 * Provides a stateless Theme whose getters map each calendar element to a fixed drawable id from R
 * or to a color parsed from a hex string. Callers can read the values in any order. The date grid
 * takes a plain color rather than a drawable, the hook is off, and indicators are drawn as marks
 * rather than filled boxes.
 */
package com.telnevex.android.billreminder.trail.themes;

import android.graphics.Color;

import com.telnevex.android.billreminder.trail.R;

public class BrownCalendar implements Theme {

	/**
	 * Empty public constructor, equal to the default one. The class has no fields to set up.
	 */
	public BrownCalendar() {
		
	}
	
	@Override
	public int getPreviousMonthIcon() {
		return R.drawable.prev_icon;
	}

	@Override
	public int getNextMonthIcon() {
		return R.drawable.next_icon;
	}

	@Override
	public int getSummaryBackground() {
		return R.drawable.leaf_green_gradient_bg;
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
		// Parsed from hex on each call. This is the grid fill because hasDateGridBackgroundColor
		// is true.
		return Color.parseColor("#eeeeee");
	}

	@Override
	public int getDateGridBackground() {
		// 0 is not a resource id. It pairs with hasDateGridBackground returning false.
		return 0;
	}

	@Override
	public int getDateGridCellBackground() {
		return R.drawable.brown_selector;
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
		return R.drawable.brown_gradient_bg;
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
		return Color.parseColor("#474747");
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
		return R.drawable.orange_gradient_bg;
	}

	@Override
	public boolean isFillEventIndicator() {
		return false;
	}

	@Override
	public int getUnPaidEventIndicator() {
		return R.drawable.mark;
	}

	@Override
	public int getPaidEventIndicator() {
		return R.drawable.green_mark;
	}

	@Override
	public int getEventIndicator() {
		// Same mark as the unpaid indicator, for dates with one kind of event.
		return R.drawable.mark;
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#aeaeae");
	}

}
