/*
 * Serves the bill reminder's SQLite database through a ContentProvider. Each call matches the URI
 * against five table URIs, picks the table and runs the query, insert, delete or update on the
 * database opened by the nested helper, then notifies the resolver. The helper builds the tables
 * from the schema strings and seeds categories, and on any version change drops everything and
 * rebuilds. Insert requires a title or name and fills per-table defaults, while delete and update
 * read the row id from the URI's second path segment. The static report helpers sum event amounts
 * by querying back through the content resolver.
 */
package com.telnevex.android.billreminder.trail.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.HashMap;

public class DBProvider extends ContentProvider {
    public static final String AUTHORITY = "com.telnevex.android.billreminder.trail";

    private static final String TAG = "BillReminderProvider";
    private static final String DATABASE_NAME = "billreminder.db";
    /**
     * Raising this value makes the helper run onUpgrade on next open, which drops and recreates
     * every table, discarding all stored rows.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String EVENT_TABLE = "events";
    private static final String CATEGORIES_TABLE = "categories";
    private static final String TEMPLATE_TABLE = "template";
    private static final String PRIORITY_TABLE = "priority";
    private static final String RECURSIVE_EVENT_TABLE = "recursive_events";
    /**
     * Created in onCreate and shared by every query, insert, delete and update; the database file
     * is opened lazily by the first getWritableDatabase call.
     */
    private DatabaseHelper mOpenHelper;

    public DBProvider() {
    }

    /**
     * Creates the schema on first open and rebuilds it from scratch on a version change; it never
     * migrates existing rows.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {


        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // All create statements run before seeding because the inserts below need the
            // categories table to exist.
            for (String statement : statements) {
                db.execSQL(statement);
            }

            // On a fresh table SQLite assigns ids from 1 in array order, so the id 0 that insert
            // and delete use as a default category has no row of its own.
            for (String category : DBProvider.defaultCategories) {
                ContentValues cv = new ContentValues();

                cv.clear();
                cv.put(Category.CATEGORY_NAME, category);
                db.insert(CATEGORIES_TABLE, null, cv);
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every table listed in statements must be dropped here: the create statements have no
            // IF NOT EXISTS, so a leftover table would make onCreate fail.
            db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + CATEGORIES_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + TEMPLATE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + PRIORITY_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + RECURSIVE_EVENT_TABLE);
            onCreate(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // Runs on every open, so the database always uses the rollback journal rather than
            // write-ahead logging.
            db.disableWriteAheadLogging();
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; no database work happens until the first CRUD call.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Only exact table URIs match here; a URI with an appended row id falls through to the
        // exception, so single rows must be chosen with the selection.
        if (uri.equals(Event.CONTENT_URI)) {
            qb.setTables(EVENT_TABLE);
        } else if (uri.equals(Template.CONTENT_URI)) {
            qb.setTables(TEMPLATE_TABLE);
        } else if (uri.equals(Category.CONTENT_URI)) {
            qb.setTables(CATEGORIES_TABLE);
        } else if (uri.equals(PriorityLevel.CONTENT_URI)) {
            qb.setTables(PRIORITY_TABLE);
        } else if (uri.equals(RecursiveEvent.CONTENT_URI)) {
            qb.setTables(RECURSIVE_EVENT_TABLE);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A writable handle is used even for reads; its first use is what triggers the helper's
        // onCreate or onUpgrade.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
                sortOrder);

        // Ties the cursor to the request URI so it learns of later notifyChange calls for that
        // URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * Not an override of ContentProvider, so it is reached only through a direct reference to this
     * provider, not through a ContentResolver; having precedes groupBy in the parameters, while
     * the builder call below takes groupBy first.
     */
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder, String having,
                        String groupBy) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        if (uri.equals(Event.CONTENT_URI)) {
            qb.setTables(EVENT_TABLE);
        } else if (uri.equals(Template.CONTENT_URI)) {
            qb.setTables(TEMPLATE_TABLE);
        } else if (uri.equals(Category.CONTENT_URI)) {
            qb.setTables(CATEGORIES_TABLE);
        } else if (uri.equals(PriorityLevel.CONTENT_URI)) {
            qb.setTables(PRIORITY_TABLE);
        } else if (uri.equals(RecursiveEvent.CONTENT_URI)) {
            qb.setTables(RECURSIVE_EVENT_TABLE);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy, having,
                sortOrder);

        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        Uri ci;
        String tableName;
        if (initialValues != null) {
            // Defaults are added to a copy, so the caller's ContentValues is left as passed.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // One timestamp serves every date default in this call; the no-argument DateSerializer
        // zeroes seconds and milliseconds, so defaulted dates fall on the current minute.
        long currentTimeInMillis = new DateSerializer().getSerializedDate();

        if (uri.equals(Event.CONTENT_URI)) {
            ci = Event.CONTENT_URI;
            // Make sure that the needed fields are there
            if (!values.containsKey(Event.TITLE)) {
                throw new IllegalArgumentException("Event title is missing ");
            }

            // A missing category or priority becomes id 0, the same value delete writes into rows
            // whose category or priority is removed; amounts default to the text "0".
            if (!values.containsKey(Event.CATEGORY_ID)) {
                values.put(Event.CATEGORY_ID, "0");
            }
            if (!values.containsKey(Event.PRIORITY_ID)) {
                values.put(Event.PRIORITY_ID, "0");
            }
            if (!values.containsKey(Event.AMOUNT)) {
                values.put(Event.AMOUNT, "0");
            }
            if (!values.containsKey(Event.EVENT_DATE)) {
                values.put(Event.EVENT_DATE, currentTimeInMillis);
            }
            if (!values.containsKey(Event.IS_REMIND)) {
                values.put(Event.IS_REMIND, 0);
            }
            if (!values.containsKey(Event.CREATED_DATE)) {
                values.put(Event.CREATED_DATE, currentTimeInMillis);
            }

            tableName = EVENT_TABLE;
        } else if (uri.equals(Template.CONTENT_URI)) {
            ci = Template.CONTENT_URI;
            // Make sure that the needed fields are there
            if (!values.containsKey(Template.TITLE)) {
                throw new IllegalArgumentException("Template title is missing ");
            }

            if (!values.containsKey(Template.CATEGORY_ID)) {
                values.put(Template.CATEGORY_ID, "0");
            }
            if (!values.containsKey(Template.PRIORITY_ID)) {
                values.put(Template.PRIORITY_ID, "0");
            }
            if (!values.containsKey(Template.AMOUNT)) {
                values.put(Template.AMOUNT, "0");
            }
            if (!values.containsKey(Template.EVENT_DATE)) {
                values.put(Event.EVENT_DATE, currentTimeInMillis);
            }
            if (!values.containsKey(Event.CREATED_DATE)) {
                values.put(Event.CREATED_DATE, currentTimeInMillis);
            }

            tableName = TEMPLATE_TABLE;
        } else if (uri.equals(Category.CONTENT_URI)) {
            ci = Category.CONTENT_URI;
            // Make sure that the needed fields are there
            if (!values.containsKey(Category.CATEGORY_NAME)) {
                throw new IllegalArgumentException("Category name is not specified ");
            }

            if (!values.containsKey(Category.CATEGORY_DESCRIPTION)) {
                values.put(Category.CATEGORY_DESCRIPTION, "");
            }

            if (!values.containsKey(Category.CREATED_DATE)) {
                values.put(Category.CREATED_DATE, currentTimeInMillis);
            }

            tableName = CATEGORIES_TABLE;
        } else if (uri.equals(PriorityLevel.CONTENT_URI)) {
            ci = PriorityLevel.CONTENT_URI;
            // Make sure that the needed fields are there
            if (!values.containsKey(PriorityLevel.PRIORITY_NAME)) {
                throw new IllegalArgumentException("Priority name is not specified ");
            }

            if (!values.containsKey(PriorityLevel.DESCRIPTION)) {
                values.put(PriorityLevel.DESCRIPTION, "");
            }

            if (!values.containsKey(PriorityLevel.CREATED_DATE)) {
                values.put(PriorityLevel.CREATED_DATE, currentTimeInMillis);
            }

            tableName = PRIORITY_TABLE;
        } else if (uri.equals(RecursiveEvent.CONTENT_URI)) {
            ci = RecursiveEvent.CONTENT_URI;
            // Make sure that the needed fields are there
            if (!values.containsKey(RecursiveEvent.TITLE)) {
                throw new IllegalArgumentException("RecursiveEvent title is missing ");
            }

            if (!values.containsKey(RecursiveEvent.CATEGORY_ID)) {
                values.put(RecursiveEvent.CATEGORY_ID, "0");
            }
            if (!values.containsKey(RecursiveEvent.PRIORITY_ID)) {
                values.put(RecursiveEvent.PRIORITY_ID, "0");
            }
            if (!values.containsKey(RecursiveEvent.AMOUNT)) {
                values.put(RecursiveEvent.AMOUNT, "0");
            }
            if (!values.containsKey(RecursiveEvent.EVENT_DATE)) {
                values.put(RecursiveEvent.EVENT_DATE, currentTimeInMillis);
            }
            if (!values.containsKey(RecursiveEvent.CREATED_DATE)) {
                values.put(RecursiveEvent.CREATED_DATE, currentTimeInMillis);
            }

            tableName = RECURSIVE_EVENT_TABLE;
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure, so only a positive row id is treated as
        // success.
        long rowId = db.insert(tableName, null, values);

        if (rowId > 0) {
            // For example, row 7 in the events table gives Event.CONTENT_URI with "/7" appended,
            // and observers are notified on that child URI.
            Uri newUri = ContentUris.withAppendedId(ci, rowId);
            getContext().getContentResolver().notifyChange(newUri, null);
            return newUri;
        }

        // Reached when the insert failed; callers get an exception rather than a null URI.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;
        Uri ci;
        String tableName;

        // An optional id segment selects a single row
        String id = "";
        try {
            // The second path segment is taken as the row id, and removing "/id" from the URI
            // string restores the table URI for matching. With no second segment get(1) throws,
            // the catch ignores it and id stays empty, so only the selection limits the delete.
            id = uri.getPathSegments().get(1);
            uri = Uri.parse(uri.toString().replace("/" + id, ""));
        } catch (Exception e) {

        }

        if (uri.equals(Event.CONTENT_URI)) {
            ci = Event.CONTENT_URI;
            tableName = EVENT_TABLE;
        } else if (uri.equals(Template.CONTENT_URI)) {
            ci = Template.CONTENT_URI;
            tableName = TEMPLATE_TABLE;
        } else if (uri.equals(Category.CONTENT_URI)) {
            ci = Category.CONTENT_URI;
            tableName = CATEGORIES_TABLE;

            // Detach rows that refer to the deleted category
            db.execSQL("UPDATE " + EVENT_TABLE + "  SET  " + Event.CATEGORY_ID + " = 0   where " + Event.CATEGORY_ID + " = ?", new Object[]{id});
            // These updates run before the row itself is deleted, so no event, template or
            // recurring event is left pointing at the removed category id.
            db.execSQL("UPDATE " + TEMPLATE_TABLE + "  SET  " + Template.CATEGORY_ID + " = 0   where " + Template.CATEGORY_ID + " = ?", new Object[]{id});
            db.execSQL("UPDATE " + RECURSIVE_EVENT_TABLE + "  SET  " + RecursiveEvent.CATEGORY_ID + " = 0   where " + RecursiveEvent.CATEGORY_ID + " = ?", new Object[]{id});
        } else if (uri.equals(PriorityLevel.CONTENT_URI)) {
            ci = PriorityLevel.CONTENT_URI;
            tableName = PRIORITY_TABLE;

            // Detach rows that refer to the deleted priority
            db.execSQL("UPDATE " + EVENT_TABLE + "  SET  " + Event.PRIORITY_ID + " = 0   where " + Event.PRIORITY_ID + " = ?", new Object[]{id});
            db.execSQL("UPDATE " + TEMPLATE_TABLE + "  SET  " + Template.PRIORITY_ID + " = 0   where " + Template.PRIORITY_ID + " = ?", new Object[]{id});
            db.execSQL("UPDATE " + RECURSIVE_EVENT_TABLE + "  SET  " + RecursiveEvent.PRIORITY_ID + " = 0   where " + RecursiveEvent.PRIORITY_ID + " = ?", new Object[]{id});
        } else if (uri.equals(RecursiveEvent.CONTENT_URI)) {
            ci = RecursiveEvent.CONTENT_URI;
            tableName = RECURSIVE_EVENT_TABLE;
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Example: id "5" with selection "status = 1" gives the WHERE clause _id='5' AND (status =
        // 1); sqlEscapeString quotes the id, and SQLite compares it numerically against the
        // integer primary key.
        if (id != "") {
            count = db.delete(tableName, BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(id)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
        } else {
            // With no id and an empty selection the where clause is empty, and
            // SQLiteDatabase.delete then removes every row of the table.
            count = db.delete(tableName,
                    (!TextUtils.isEmpty(selection) ? "  (" + selection + ')' : ""), selectionArgs);

        }

        // Notifies the table URI with the id removed, whether or not any row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Uri ci;
        String tableName;

        int count = 0;

        // Update needs a row id as the second path segment; on a bare table URI get(1) throws
        // IndexOutOfBoundsException before any matching.
        String eventId = uri.getPathSegments().get(1);

        uri = Uri.parse(uri.toString().replace("/" + eventId, ""));
        if (uri.equals(Event.CONTENT_URI)) {
            ci = Event.CONTENT_URI;
            tableName = EVENT_TABLE;
        } else if (uri.equals(Template.CONTENT_URI)) {
            ci = Template.CONTENT_URI;
            tableName = TEMPLATE_TABLE;
        } else if (uri.equals(Category.CONTENT_URI)) {
            ci = Category.CONTENT_URI;
            tableName = CATEGORIES_TABLE;

        } else if (uri.equals(PriorityLevel.CONTENT_URI)) {
            ci = PriorityLevel.CONTENT_URI;
            tableName = PRIORITY_TABLE;

        } else if (uri.equals(RecursiveEvent.CONTENT_URI)) {
            ci = RecursiveEvent.CONTENT_URI;
            tableName = RECURSIVE_EVENT_TABLE;
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Changes only the row with that id, optionally narrowed by the selection; values are
        // written as given, without the defaults that insert adds.
        count = db.update(tableName, values,
                BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(eventId)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                selectionArgs);

        // Observers are notified on the table URI, not on the updated row's URI.
        getContext().getContentResolver().notifyChange(ci, null);

        return count;
    }

    /**
     * The events table stores AMOUNT as TEXT, while the template and recurring tables declare it
     * LONG; SQLite's sum() in the report helpers converts numeric text to numbers.
     */
    static String DATABASE_CREATE1 = "create table " + EVENT_TABLE + "( "
            + BaseColumns._ID + " INTEGER PRIMARY KEY  , "
            + Event.TITLE + " TEXT , "
            + Event.RECURSIVE_ID + " LONG  , "
            + Event.TYPE + " INTEGER  , "
            + Event.CATEGORY_ID + " LONG  , "
            + Event.PRIORITY_ID + " LONG  , "
            + Event.SYNC_ID + " TEXT  , "
            + Event.AMOUNT + " TEXT  , "
            + Event.IS_REMIND + " INTEGER  , "
            + Event.REMIND_BEFORE + " INTEGER  , "
            + Event.REMINDER_DATE + " LONG  , "
            + Event.EVENT_DATE + " LONG  , "
            + Event.PAID_DATE + " LONG  , "
            + Event.PHONE_NUMBER + " LONG  , "
            + Event.EVENT_END_TIME + " LONG  , "
            + Event.STATUS + " INTEGER  , "
            + Event.DESCRIPTION + " TEXT  , "
            + Event.IS_AUTO_PAY + " INTEGER  , "
            + Event.CREATED_DATE + " LONG  ); ";

    static String DATABASE_CREATE2 = "create table " + TEMPLATE_TABLE + "( "
            + BaseColumns._ID + " INTEGER PRIMARY KEY  , "
            + Template.TITLE + " TEXT , "
            + Template.TYPE + " INTEGER  , "
            + Template.CATEGORY_ID + " LONG  , "
            + Template.PRIORITY_ID + " LONG  , "
            + Template.AMOUNT + " LONG  , "
            + Template.REMIND_BEFORE + " INTEGER  , "
            + Template.REMINDER_DATE + " LONG  , "
            + Template.EVENT_DATE + " LONG  , "
            + Template.PAID_DATE + " LONG  , "
            + Template.EVENT_START_TIME + " LONG  , "
            + Template.EVENT_END_TIME + " LONG  , "
            + Template.STATUS + " INTEGER  , "
            + Template.DESCRIPTION + " TEXT  , "
            + Template.CREATED_DATE + " LONG ); ";

    static String DATABASE_CREATE3 = "create table " + RECURSIVE_EVENT_TABLE + "( "
            + BaseColumns._ID + " INTEGER PRIMARY KEY  , "
            + RecursiveEvent.TITLE + " TEXT , "
            + RecursiveEvent.RECURSIVE_ID + " LONG  , "
            + RecursiveEvent.TYPE + " INTEGER  , "
            + RecursiveEvent.CATEGORY_ID + " LONG  , "
            + RecursiveEvent.PRIORITY_ID + " LONG  , "
            + RecursiveEvent.AMOUNT + " LONG  , "
            + RecursiveEvent.REMIND_BEFORE + " INTEGER  , "
            + RecursiveEvent.REMINDER_DATE + " LONG  , "
            + RecursiveEvent.EVENT_DATE + " LONG  , "
            + RecursiveEvent.PAID_DATE + " LONG  , "
            + RecursiveEvent.EVENT_START_TIME + " LONG  , "
            + RecursiveEvent.EVENT_END_TIME + " LONG  , "
            + RecursiveEvent.STATUS + " INTEGER  , "
            + RecursiveEvent.DESCRIPTION + " TEXT  , "
            + RecursiveEvent.RECURSIVE_START_DATE + " LONG  , "
            + RecursiveEvent.RECURSIVE_END_DATE + " LONG  , "
            + RecursiveEvent.CREATED_DATE + " LONG  ); ";

    static String DATABASE_CREATE4 = "create table " + CATEGORIES_TABLE + "( "
            + BaseColumns._ID + " INTEGER PRIMARY KEY  , "
            + Category.CATEGORY_NAME + " TEXT , "
            + Category.CATEGORY_TYPE + " INTEGER , "
            + Category.CATEGORY_DESCRIPTION + " TEXT , "
            + Category.COLOR + " INTEGER , "
            + Category.IS_DELETED + " INTEGER , "
            + Category.CREATED_DATE + " LONG); ";

    static String DATABASE_CREATE5 = "create table " + PRIORITY_TABLE + "( "
            + BaseColumns._ID + " INTEGER PRIMARY KEY  , "
            + PriorityLevel.PRIORITY_NAME + " TEXT , "
            + PriorityLevel.DESCRIPTION + " TEXT , "
            + PriorityLevel.COLOR + " INTEGER , "
            + Category.CREATED_DATE + " LONG ); ";

    /**
     * onCreate runs these in array order; a new table must be added both here and to the drop list
     * in onUpgrade.
     */
    static String[] statements = {DATABASE_CREATE1, DATABASE_CREATE2, DATABASE_CREATE3, DATABASE_CREATE4,
            DATABASE_CREATE5
    };

    /**
     * Seeded into the categories table by the helper's onCreate, one row per name.
     */
    static String defaultCategories[] = {"Food",
            "Fuel",
            "Auto Loan",
            "Books",
            "Cell Phone",
            "Shopping",
            "Rent",
            "Vacation",
            "Transportation",
            "Family",
            "Electricity",
            "Gifts",
            "Charity",
            "Movies",
            "Insurance",
            "Salary",
            "Friends",
            "Medical",
            "Sport",
            "Miscellaneous"};

    static String defaultAccounts[] = {"Personal"};
    static String defaultDescriptions[] = {"Personal Account"};

    /**
     * Get the total revenue (type 2) with an event date between startDate and endDate.
     */
    public static double getTotalRevenueFromDateToDate(Context ctx, long startDate
            , long endDate) {
        double total = 0;
        String[] project = {"sum(" + Event.AMOUNT + ")"};
        // Both bounds are inclusive: with startDate 100 and endDate 200, an event dated exactly
        // 100 or 200 is counted.
        String selection = Event.TYPE + " = 2 AND "
                + Event.EVENT_DATE + " >= " + startDate + " AND "
                + Event.EVENT_DATE + " <= " + endDate;

        // Goes through the content resolver with the events URI rather than opening the database
        // directly.
        Cursor cursor = ctx.getContentResolver().query(Event.CONTENT_URI, project, selection, null, null);


        // An aggregate with no GROUP BY yields exactly one row, so moveToFirst succeeds even when
        // no event matches the range.
        if (cursor.moveToFirst()) {

            total = cursor.getDouble(0);

        }
        if (cursor != null) {
            cursor.close();
        }

        return total;
    }

    /**
     * Get the total expenditure (type 1) with an event date between startDate and endDate.
     */
    public static double getTotalExpenditureFromDateToDate(Context ctx, long startDate
            , long endDate) {
        double total = 0;
        String[] project = {"sum(" + Event.AMOUNT + ")"};
        // Same query as the revenue helper, but selecting type 1 rows.
        String selection = Event.TYPE + " = 1 AND "
                + Event.EVENT_DATE + " >= " + startDate + " AND "
                + Event.EVENT_DATE + " <= " + endDate;

        Cursor cursor = ctx.getContentResolver().query(Event.CONTENT_URI, project, selection, null, null);


        if (cursor.moveToFirst()) {

            total = cursor.getDouble(0);

        }

        if (cursor != null) {
            cursor.close();
        }

        return total;
    }

    /**
     * Sums the amounts per category; group_type 1 selects expenses, anything else revenue.
     */
    public static HashMap<Long, Double> getTotalPaymentOfAllCategories(Context ctx, long start, long end, int group_type) {


        String[] project = {Event.CATEGORY_ID, "sum(" + Event.AMOUNT + ")"};
        String selection = (group_type == 1) ? (Event.TYPE + " = 1 AND ") : (Event.TYPE + " = 2 AND ");

        selection += Event.EVENT_DATE + " >= " + start + " AND "
                + Event.EVENT_DATE + " <= " + end;

        // The resolver wraps the selection in parentheses, so the grouping is injected here
        selection += " ) GROUP BY ( " + Event.CATEGORY_ID;

        // After the resolver wraps it, the WHERE clause reads "(TYPE = 1 AND EVENT_DATE >= start
        // AND EVENT_DATE <= end ) GROUP BY ( CATEGORY_ID)", giving one row per category id.
        Cursor cursor = ctx.getContentResolver().query(Event.CONTENT_URI, project, selection, null, null);

        // Keyed by category id; the injected GROUP BY makes each id appear once, so no put
        // overwrites an earlier one.
        HashMap<Long, Double> categorydata = new HashMap<Long, Double>();

        if (cursor.moveToFirst()) {
            do {
                // Column 0 is the category id and column 1 its summed amount, following the order
                // of the projection.
                long _catID = cursor.getLong(0);
                double _amount = cursor.getDouble(1);

                categorydata.put(_catID, _amount);

            } while (cursor.moveToNext());

        }
        if (cursor != null) {
            cursor.close();
        }
        return categorydata;
    }

    public static double getTotalAmount(Context ctx, int paid_status, int report_type) {

        String[] project = {"sum(" + Event.AMOUNT + ")"};
        // Both filters are concatenated as numbers: paid_status 1 and report_type 2 give STATUS =
        // 1 AND TYPE = 2, summed over all dates.
        String selection = Event.STATUS + " = " + paid_status + " AND " + Event.TYPE + " = " + report_type;

        Cursor cursor = ctx.getContentResolver().query(Event.CONTENT_URI, project, selection, null, null);

        double total = 0;
        if (cursor.moveToFirst()) {
            total = cursor.getDouble(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return total;
    }

    public static void resetDB(Context ctx) {
        ctx.getContentResolver();
    }

    public static String getDBName() {
        return DATABASE_NAME;
    }
}
