/*
 * Holds the content URI, column keys and default sort order for category rows queried through a
 * content provider; the column keys are non-final statics, unlike the URI and the sort order.
 */
package com.telnevex.android.billreminder.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Category implements BaseColumns{
	public static final Uri CONTENT_URI = Uri.parse("content://com.telnevex.android.billreminder.trail/category");
	public static String CATEGORY_NAME = "category_name";
	public static String CATEGORY_TYPE = "category_type";
	public static String CATEGORY_DESCRIPTION = "description";
	public static String COLOR = "color";
	public static String IS_DELETED = "is_deleted";
	public static String CREATED_DATE = "created_date";
	/**
	 * Built once at class load from the value CATEGORY_NAME holds then.
	 */
	public static final String DEFAULT_SORT_ORDER = CATEGORY_NAME + " ASC";
}
