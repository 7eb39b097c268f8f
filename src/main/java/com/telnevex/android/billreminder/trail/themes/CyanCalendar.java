/*
 * Supplies a Theme made of constant answers: drawable ids from R and colors parsed from hex
 * strings on each call. No state is shared, so the order of calls does not matter. Besides the
 * Theme methods, it adds a Sunday color pair that is reachable only through a CyanCalendar
 * reference. The grid uses a plain color, no hook is drawn, and events are shown as dots rather
 * than filled boxes.
 */
package com.telnevex.android.billreminder.trail.themes;

import android.graphics.Color;

import com.telnevex.android.billreminder.trail.R;

public class CyanCalendar implements Theme {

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
		return R.drawable.cyan_gradient_bg;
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
		// Returns 0, not a resource id, in line with hasDateGridBackground being false.
		return 0;
	}

	@Override
	public int getDateGridCellBackground() {
		return R.drawable.cyan_selector;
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
		return R.drawable.cyan_gradient_bg;
	}

	@Override
	public int getHeaderColor() {
		return Color.parseColor("#ffffff");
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
		return Color.parseColor("#426d73");
	}

	@Override
	public int getDayHeader() {
		return R.drawable.cyan_light_gradient_bg;
	}
	
	public boolean hasSundayColor() {
		return false;
	}
	
	public int getSundayColor() {
		// 0 read as a color int is fully transparent. It is only a value to go with hasSundayColor
		// being false.
		return 0;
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
		return Color.parseColor("#3e3e3e");
	}

	@Override
	public int getActiveDateGridCellBackground() {
		// The same drawable serves as header, summary and selected date box background.
		return R.drawable.cyan_gradient_bg;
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
