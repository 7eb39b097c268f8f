/*
 * Maps each calendar element to a fixed value through Theme. Drawables come from R and colors come
 * from hex strings parsed each time a getter runs. The class holds no state, so its getters can be
 * called in any order. Like CyanCalendar it adds a Sunday color pair outside the interface. The
 * grid is filled with a plain color, the hook is off, and events show as flat dots.
 */
package com.telnevex.android.billreminder.trail.themes;

import android.graphics.Color;

import com.telnevex.android.billreminder.trail.R;

public class PurpleCalendar implements Theme {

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
		return R.drawable.light_green_gradient_bg;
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
		// Returns 0, which is no resource id, because hasDateGridBackground is false and the grid
		// color above is used.
		return 0;
	}

	@Override
	public int getDateGridCellBackground() {
		return R.drawable.purple_grid_gradient_bg;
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
		return R.drawable.purple_gradient_bg;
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
		return Color.parseColor("#ffffff");
	}

	@Override
	public int getDayHeader() {
		// Same drawable as the summary background.
		return R.drawable.light_green_gradient_bg;
	}
	
	public boolean hasSundayColor() {
		return false;
	}
	
	public int getSundayColor() {
		// 0 as a color int is transparent. It only pairs with hasSundayColor being false.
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
		return R.drawable.purple_gradient_bg_1;
	}

	@Override
	public boolean isFillEventIndicator() {
		return false;
	}

	@Override
	public int getUnPaidEventIndicator() {
		return R.drawable.red_dot_flat;
	}

	@Override
	public int getPaidEventIndicator() {
		return R.drawable.green_dot_flat;
	}

	@Override
	public int getEventIndicator() {
		// Same flat dot as the paid indicator, for dates with only one kind of event.
		return R.drawable.green_dot_flat;
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#aeaeae");
	}
	
}
