/*
 * Content URI and column names for bill templates. Every name except event_start_time is Event's
 * own string, and templates sort by title as events do.
 */
package com.telnevex.android.billreminder.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Template rows share the events table's column names, so a template cursor reads as an event.
 */
public class Template implements BaseColumns{
	public static final Uri CONTENT_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/templates");
	public static String TITLE = Event.TITLE;
	public static String TYPE = Event.TYPE;
	public static String CATEGORY_ID = Event.CATEGORY_ID;
	public static String PRIORITY_ID = Event.PRIORITY_ID;
	public static String AMOUNT = Event.AMOUNT;
	public static String REMIND_BEFORE = Event.REMIND_BEFORE;
	public static String REMINDER_DATE = Event.REMINDER_DATE;
	public static String EVENT_DATE = Event.EVENT_DATE;
	public static String PAID_DATE = Event.PAID_DATE;
	/**
	 * This is the one column that is not taken from Event; RecursiveEvent reuses it.
	 */
	public static String EVENT_START_TIME = "event_start_time";
	public static String EVENT_END_TIME = Event.EVENT_END_TIME;
	public static String STATUS = Event.STATUS;
	public static String DESCRIPTION = Event.DESCRIPTION;
	public static String CREATED_DATE = Event.CREATED_DATE;
	public static final String DEFAULT_SORT_ORDER = TITLE + " ASC";
}
