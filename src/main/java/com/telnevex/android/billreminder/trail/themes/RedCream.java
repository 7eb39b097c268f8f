/*
 * Gives a Theme made of fixed drawable ids from R and colors parsed from hex strings on every
 * call. No state is kept, so calls may come in any order. The grid takes a plain color, events are
 * shown as unfilled marks, and the hook is off. It is the only theme here that returns 0 from
 * getHookImage as well.
 */
package com.telnevex.android.billreminder.trail.themes;

import android.graphics.Color;

import com.telnevex.android.billreminder.trail.R;

public class RedCream implements Theme {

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
		return R.drawable.green_gradient_bg;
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
		return Color.parseColor("#faf7f4");
	}

	@Override
	public int getDateGridBackground() {
		// 0 is not a resource id. It matches hasDateGridBackground returning false.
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
		return R.drawable.red_gradient_bg;
	}

	@Override
	public int getHeaderColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public boolean hasHook() {
		// False, and getHookImage below returns 0 to match, so this theme names no hook drawable
		// at all.
		return false;
	}

	@Override
	public int getHookImage() {
		// 0, which is no resource id. Other themes still return the hook drawable even when their
		// hasHook is false.
		return 0;
	}

	@Override
	public int getDayColor() {
		return Color.parseColor("#927f6b");
	}

	@Override
	public int getDayHeader() {
		return R.drawable.cream_brown_gradient_bg;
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
		return Color.parseColor("#907961");
	}

	@Override
	public int getActiveDateGridCellBackground() {
		return R.drawable.brown_gradient_bg;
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
		// Same mark as the unpaid indicator, for dates that have only one kind of event.
		return R.drawable.mark;
	}

	@Override
	public int getDisabledDateFontColor() {
		// The color for dates carried over from the next or previous month.
		return Color.parseColor("#ccb090");
	}

}
