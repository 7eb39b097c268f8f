/*
 * Content URI and column-name strings for the bills table, whose authority comes from DBProvider.
 * RecursiveEvent and Template take most of their column names from these strings, so their rows
 * use the same names as events.
 */
package com.telnevex.android.billreminder.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * BaseColumns supplies the _ID and _COUNT column names alongside the bill-specific ones below.
 */
public class Event implements BaseColumns{
	/**
	 * Bills are inserted and queried through this URI, as the tests do with insert and query.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/events");
	public static String TITLE = "title";
	public static String RECURSIVE_ID = "recursive_id";
	public static String TYPE = "type";
	public static String CATEGORY_ID = "category_id";
	public static String PRIORITY_ID = "priority_id";
	public static String SYNC_ID = "sync_id";
	public static String AMOUNT = "amount";
	public static String IS_REMIND = "is_remind";
	public static String REMIND_BEFORE = "remind_before";
	public static String REMINDER_DATE = "reminder_date";
	public static String EVENT_DATE = "event_date";
	public static String PAID_DATE = "paid_date";
	public static String PHONE_NUMBER = "phone_number";
	public static String EVENT_END_TIME = "event_end_time";
	public static String STATUS = "status";
	public static String DESCRIPTION = "description";
	public static String IS_AUTO_PAY = "is_auto_pay";
	public static String CREATED_DATE = "created_date";
	/**
	 * Plain ascending sort on the title column.
	 */
	public static final String DEFAULT_SORT_ORDER = TITLE + " ASC";
}
