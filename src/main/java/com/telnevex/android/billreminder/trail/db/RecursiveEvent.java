/*
 * Most names are Event's own strings, the start-time name comes from Template, and only the two
 * recurrence-range columns are new. Code that reads an event cursor by these names can therefore
 * read a recurring one the same way.
 */
package com.telnevex.android.billreminder.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Recurring bills, with the events table's column names plus the recurrence range.
 */
public class RecursiveEvent implements BaseColumns{
	public static final Uri CONTENT_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/recursive_events");
	public static String TITLE = Event.TITLE;
	public static String RECURSIVE_ID = Event.RECURSIVE_ID;
	public static String TYPE = Event.TYPE;
	public static String CATEGORY_ID = Event.CATEGORY_ID;
	public static String PRIORITY_ID = Event.PRIORITY_ID;
	public static String AMOUNT = Event.AMOUNT;
	/**
	 * Unlike Event, this lists no sync, phone, remind-flag or auto-pay column.
	 */
	public static String REMIND_BEFORE = Event.REMIND_BEFORE;
	public static String REMINDER_DATE = Event.REMINDER_DATE;
	public static String EVENT_DATE = Event.EVENT_DATE;
	public static String PAID_DATE = Event.PAID_DATE;
	/**
	 * Taken from Template, since Event defines no start-time column.
	 */
	public static String EVENT_START_TIME = Template.EVENT_START_TIME;
	public static String EVENT_END_TIME = Event.EVENT_END_TIME;
	public static String STATUS = Event.STATUS;
	public static String DESCRIPTION = Event.DESCRIPTION;
	/**
	 * These two columns exist only here.
	 */
	public static String RECURSIVE_START_DATE = "recursive_start_date";
	public static String RECURSIVE_END_DATE = "recursive_end_date";
	public static String CREATED_DATE = Event.CREATED_DATE;
}
