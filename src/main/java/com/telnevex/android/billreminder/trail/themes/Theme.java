package com.telnevex.android.billreminder.trail.themes;

/**
 * Each int is either an R.drawable resource id or an ARGB colour from Color.parseColor. For
 * example, "#FFFFFF" gives 0xFFFFFFFF, which is -1 as a signed int. The has* flags pair with the
 * getters that follow them, and implementations return 0 for drawables they lack, since 0 is never
 * a resource id. A new theme must implement every method here; extra methods it declares are
 * invisible through Theme.
 */
public interface Theme {
	/**
	 * Background for previous month navigation
	 */
	public abstract int getPreviousMonthIcon();

	/**
	 * Background for next month navigation.
	 */
	public abstract int getNextMonthIcon();

	/**
	 * Background for Summary i.e. Month and Year static text.
	 */
	public abstract int getSummaryBackground();

	/**
	 * Whether the date grid has a background drawable.
	 */
	public abstract boolean hasDateGridBackground();

	/**
	 * Whether a color fills the date grid background.
	 */
	public abstract boolean hasDateGridBackgroundColor();

	/**
	 * Date grid Background Color
	 */
	public abstract int getDateGridBackgroundColor();

	/**
	 * Background of Date grid.
	 */
	public abstract int getDateGridBackground();

	/**
	 * Each date box background.
	 */
	public abstract int getDateGridCellBackground();

	/**
	 * Each date box font size.
	 */
	public abstract int getGridFontSize();

	/**
	 * Each date header font size.
	 */
	public abstract int getHeaderFontSize();

	/**
	 * Header background.
	 */
	public abstract int getHeaderBackground();

	/**
	 * Header font color.
	 */
	public abstract int getHeaderColor();

	/**
	 * Whether a hook image is drawn in the date box.
	 */
	public abstract boolean hasHook();

	/**
	 * Hook image drawn in the date box.
	 */
	public abstract int getHookImage();

	/**
	 * Text color of the day names.
	 */
	public abstract int getDayColor();

	/**
	 * Background for day i.e. Sunday, Monday
	 */
	public abstract int getDayHeader();

	/**
	 * Text color of selected date
	 */
	public abstract int getActiveDateFontColor();

	/**
	 * Text color of today's Date
	 */
	public abstract int getTodayDateFontColor();

	/**
	 * Text color of any date
	 */
	public abstract int getDateFontColor();

	/**
	 * Background of a date box when selected.
	 */
	public abstract int getActiveDateGridCellBackground();

	/**
	 * If event indicator should fill date box and display date over it in selected date font color.
	 */
	public abstract boolean isFillEventIndicator();

	/**
	 * Unpaid event indicator, shown within the date box.
	 */
	public abstract int getUnPaidEventIndicator();

	/**
	 * Paid Event indicator, shown within the date box.
	 */
	public abstract int getPaidEventIndicator();

	/**
	 * Event indicator, when only one type of event is there.
	 */
	public abstract int getEventIndicator();

	/**
	 * Text color of date which falls from diffrent month. (Carry forward dates).
	 */
	public abstract int getDisabledDateFontColor();
}
