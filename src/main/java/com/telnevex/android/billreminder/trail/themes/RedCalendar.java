/*
 * Answers every Theme lookup with a constant: a drawable id from R or a color parsed from hex on
 * each call. With no fields, instances are interchangeable and calls need no order. Of the themes
 * here, this one and RedGrayCalendar are the only ones whose hasHook returns true, so getHookImage
 * is the drawable to show. Events are dots, not filled boxes.
 */
package com.telnevex.android.billreminder.trail.themes;

import android.graphics.Color;

import com.telnevex.android.billreminder.trail.R;

public class RedCalendar implements Theme {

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
		return R.drawable.voilet_gradient_bg;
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
		return Color.parseColor("#e7e6f6");
	}

	@Override
	public int getDateGridBackground() {
		// 0 is no resource id. It goes with hasDateGridBackground returning false.
		return 0;
	}

	@Override
	public int getDateGridCellBackground() {
		return R.drawable.red_selector;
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
		// True, so the hook drawable from getHookImage applies to this theme.
		return true;
	}

	@Override
	public int getHookImage() {
		return R.drawable.hook;
	}

	@Override
	public int getDayColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getDayHeader() {
		return R.drawable.green_gradient_bg;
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
		// Same drawable as the header background, reused for the selected date box.
		return R.drawable.red_gradient_bg;
	}

	@Override
	public boolean isFillEventIndicator() {
		return false;
	}

	@Override
	public int getUnPaidEventIndicator() {
		return R.drawable.red_dot;
	}

	@Override
	public int getPaidEventIndicator() {
		return R.drawable.green_dot;
	}

	@Override
	public int getEventIndicator() {
		// Same dot as the paid indicator, for dates with only one kind of event.
		return R.drawable.green_dot;
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#aeaeae");
	}

}
