/*
 * Content URI and column names for priority rows: a name, a description, a colour and a creation
 * date.
 */
package com.telnevex.android.billreminder.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class PriorityLevel implements BaseColumns{
	public static final Uri CONTENT_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/priority");
	public static String PRIORITY_NAME = "priority_name";
	public static String DESCRIPTION = "description";
	public static String COLOR = "color";
	public static String CREATED_DATE = "created_date";
}
