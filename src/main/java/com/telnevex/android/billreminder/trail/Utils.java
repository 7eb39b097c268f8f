/*
 * Holds shared constants and static helpers for bill events: codes for priority, type, payment
 * state, auto-pay and reminder offsets, plus month and time formatting, text export to external
 * storage, day arithmetic and density conversion. updateAutoPayEvents reads unpaid auto-pay events
 * through the content resolver and writes each back as paid, guarded by the static
 * IS_AUTO_PAY_RUNNING flag. calculateReminderDate turns a REMINDER_BEFORE_* code into a timestamp
 * some whole days before an event. Apart from that flag, no method keeps state between calls.
 */
package com.telnevex.android.billreminder.trail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Environment;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.db.Event;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class Utils {

    /**
     * Set for the length of updateAutoPayEvents; while it is true, further calls to that method
     * return at once without querying.
     */
    public static boolean IS_AUTO_PAY_RUNNING = false;

    public static final int PRIORITY_LEVEL_LOW = 1;
    public static final int PRIORITY_LEVEL_NORMAL = 2;
    public static final int PRIORITY_LEVEL_HIGH = 3;
    public static final int CALENDAR_TODAY = 3;
    public static final int CALENDAR_PREVIOUS_MONTH_DAY = 1;
    public static final int CALENDAR_PRESENT_MONTH_DAY = 2;
    public static final int CALENDAR_NEXT_MONTH_DAY = 4;

    public static final int TYPE_PAYABLE = 1;
    public static final int TYPE_RECEIVABLE = 2;

    public static final int REMIND_NO = 0;
    public static final int REMIND_YES = 1;

    public static final String DATE = "date";
    public static final String EVENT_ID = "event_id";
    public static final String TITLE = "title";

    public static final int TASK_STATE_PAID = 1;
    public static final int TASK_STATE_UNPAID = 2;

    public static final int AUTO_PAY_NO = 0;
    public static final int AUTO_PAY_YES = 1;

    /**
     * Codes for how far ahead of the due date a reminder fires, turned into milliseconds by
     * calculateReminderDate; same day and no reminder both leave the date unchanged.
     */
    public static final int REMINDER_BEFORE_NO_REMINDER = 0;
    public static final int REMINDER_BEFORE_SAME_DAY = 1;
    public static final int REMINDER_BEFORE_ONE_DAY = 2;
    public static final int REMINDER_BEFORE_TWO_DAYS = 3;
    public static final int REMINDER_BEFORE_THREE_DAYS = 4;
    public static final int REMINDER_BEFORE_FOUR_DAYS = 5;
    public static final int REMINDER_BEFORE_FIVE_DAYS = 6;

    public static final String WHERE = "where";

    public static final String CHART_TITLE = "title";
    public static final String CHART_DATA = "chart_data";

    public static final int CALC_REQUEST = 1888;
    public static final int CALC_RESPONSE = 1889;
    public static final String CALC_VALUE = "value";
    public static final String CALC_FROM_AMOUNT = "from_amount";
    public static final String CALC_TO_AMOUNT = "to_amount";

    public static String CALC_FROM_PAYMENT = "calc_call";

    /**
     * Expects a zero-based month, 0 for January through 11 for December, as Calendar.MONTH gives;
     * any other value returns an empty string. Each matching resource string is cut to its first
     * three characters, so each must be at least three long or substring throws.
     */
    public static String getMonthShortName(int month, Context context) {
        Resources res = context.getResources();
        String toReturn = "";
        if (month == 0) {
            toReturn = res.getString(R.string.month_jan).substring(0, 3);
        } else if (month == 1) {
            toReturn = res.getString(R.string.month_feb).substring(0, 3);
        } else if (month == 2) {
            toReturn = res.getString(R.string.month_mar).substring(0, 3);
        } else if (month == 3) {
            toReturn = res.getString(R.string.month_apr).substring(0, 3);
        } else if (month == 4) {
            toReturn = res.getString(R.string.month_may).substring(0, 3);
        } else if (month == 5) {
            toReturn = res.getString(R.string.month_jun).substring(0, 3);
        } else if (month == 6) {
            toReturn = res.getString(R.string.month_jul).substring(0, 3);
        } else if (month == 7) {
            toReturn = res.getString(R.string.month_aug).substring(0, 3);
        } else if (month == 8) {
            toReturn = res.getString(R.string.month_sep).substring(0, 3);
        } else if (month == 9) {
            toReturn = res.getString(R.string.month_oct).substring(0, 3);
        } else if (month == 10) {
            toReturn = res.getString(R.string.month_nov).substring(0, 3);
        } else if (month == 11) {
            toReturn = res.getString(R.string.month_dec).substring(0, 3);
        }
        return toReturn;
    }

    /**
     * Converts 24-hour input to a 12-hour string with zero-padded minutes: 13:05 gives "1:05 PM",
     * 0:30 gives "12:30 AM", and 12:00 gives "12:00 PM" because hour 12 keeps its number and takes
     * the else branch for PM.
     */
    public static String buildTimeString(int hourOfDay, int minute) {
        String AM_PM = "";
        String hour = "";
        if (hourOfDay > 12) {
            AM_PM = "PM";
            hour = Integer.toString((hourOfDay - 12));
        } else {
            hour = Integer.toString(hourOfDay == 0 ? 12 : hourOfDay);
            if (hourOfDay < 12) {
                AM_PM = "AM";
            } else {
                AM_PM = "PM";
            }
        }

        String mm = Integer.toString(minute);
        // Only single-digit minutes need padding, so 7 becomes "07".
        if (minute < 10) {
            mm = "0" + mm;
        }

        return hour + ":" + mm + " " + AM_PM;
    }

    /**
     * Takes a zero-based index from 0 to 11; any other value throws
     * ArrayIndexOutOfBoundsException. Unlike getMonthShortName, these names are fixed English text
     * rather than resources.
     */
    public static String getMonthAsString(int monthNumber) {
        String[] months = new String[]{"January", "February", "March",
                "April", "May", "June", "July", "August", "September",
                "October", "November", "December"};
        return months[monthNumber];
    }

    /**
     * Writes data as a text file named from title into a folder named after the app under the
     * external storage root, and reports progress and errors through toasts rather than a return
     * value.
     */
    public static void SaveToFile(Context mContext, Resources resource, String title, String data) {
        Boolean isSDPresent = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        // Without mounted external storage nothing is written and only the toast is shown.
        if (!isSDPresent) {
            Toast.makeText(mContext, "No SD card found.", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        try {
            Toast.makeText(mContext, R.string.saving,
                    Toast.LENGTH_SHORT).show();
            String appFolderName = mContext.getResources().getString(R.string.app_name);
            String folderName = Environment.getExternalStorageDirectory().getPath() + File.separator
                    + appFolderName + File.separator;
            File myFile = new File(folderName);
            // mkdir creates only the last path element and its result is not checked, so a failure
            // surfaces later when the file is opened.
            if (!myFile.exists()) {
                myFile.mkdir();
            }
            String fileContent = data;
            // Line feeds become CR LF pairs, so the file has Windows line endings.
            fileContent = fileContent.replace("\n", "\r\n");
            // Spaces and characters reserved in file names become underscores; for example "Bills:
            // May/June" becomes "Bills__May_June", because the colon and the space after it each
            // turn into one underscore.
            title = title.trim().replace(" ", "_")
                    .replace("\\", "_").replace("/", "_")
                    .replace(":", "_").replace("*", "_")
                    .replace("?", "_").replace("\"", "_")
                    .replace("'", "_").replace("<", "_")
                    .replace(">", "_").replace("|", "_");

            myFile = new File(folderName + title);
            if (!myFile.exists()) {
                myFile.createNewFile();
            }
            // FileOutputStream opened without append truncates an existing file of the same name,
            // so saving again replaces the earlier content; try-with-resources closes and flushes
            // the writer before the saved toast is shown.
            try (FileOutputStream fileOut = new FileOutputStream(myFile);
                 OutputStreamWriter outOSW = new OutputStreamWriter(fileOut)) {
                outOSW.append(fileContent);
            }
            Toast.makeText(
                    mContext,
                    resource.getString(R.string.saved_at) + myFile.getAbsolutePath(),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any I/O or permission failure ends here and is reported as a toast with the
            // exception's message.
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            System.err.println(e.getStackTrace());
        }
    }

    /**
     * @param start the format must be in Millis
     * @param end   the format must be in Millis
     * @return days difference
     */

    public static String getDateDifference(long start, long end) {
        // milliseconds per day
        start = start / (24 * 60 * 60 * 1000);
        // Both times are first truncated to whole days since the epoch, so the result counts day
        // boundaries crossed in UTC rather than elapsed 24-hour spans: 1.5 days and 3.2 days in
        // millis become 1 and 3, giving "2 Days".
        end = end / (24 * 60 * 60 * 1000);
        long different = end - start;
        return different + " Days";
    }

    /**
     * Scales a value by the display density, rounded to the nearest integer.
     *
     * @param dips     the value to scale
     * @param resource instance of Resource
     * @return An int value of dips multiplied by the display density
     */
    public static int getPixelsFromDips(int dips, Resources resource) {
        float scale = resource.getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds non-negative results to the nearest int: 3 dips at
        // density 1.5 is 4.5, which becomes 5.
        return (int) (dips * scale + 0.5f);
    }

    /**
     * Marks each auto-pay event that is not yet paid and falls due up to the end of today as paid.
     */
    public static void updateAutoPayEvents(final Context mContext) {
        if (Utils.IS_AUTO_PAY_RUNNING) {
            return;
        }
        Utils.IS_AUTO_PAY_RUNNING = true;
        // The second serializer takes the first one's year, month and day with hour 23 and minute
        // 59, giving the inclusive upper bound of the query.
        final DateSerializer dateSerializerObj = new DateSerializer();
        final DateSerializer dateSerializerTo = new DateSerializer(dateSerializerObj.getYear(),
                dateSerializerObj.getMonth(), dateSerializerObj.getDay(), 23, 59);
        // The filter concatenates only numeric values and column names, so no selection arguments
        // are passed.
        StringBuilder where = new StringBuilder()
                .append(Event.EVENT_DATE).append(" <= ")
                .append(dateSerializerTo.getSerializedDate()).append(" AND ")
                .append(Event.STATUS).append(" != ").append(TASK_STATE_PAID)
                .append(" AND ")
                .append(Event.IS_AUTO_PAY).append(" = ").append(AUTO_PAY_YES);
        String[] projection = {"_id", Event.TITLE, Event.EVENT_DATE, Event.AMOUNT,
                Event.STATUS, Event.IS_AUTO_PAY};
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(Event.CONTENT_URI, projection,
                where.toString(), null, Event.DEFAULT_SORT_ORDER);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The loop runs a fixed number of times, set by the count, rather than stopping on
                // moveToNext's result; each row is updated separately through a URI with its own
                // id appended.
                for (int i = 0; i < cursor.getCount(); i++) {
                    long eventId = cursor.getLong(cursor.getColumnIndex("_id"));
                    long eventDate = cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE));
                    ContentValues values = new ContentValues();
                    values.put(Event.STATUS, TASK_STATE_PAID);
                    // The paid date recorded is the event's due date, not the time of this run.
                    values.put(Event.PAID_DATE, eventDate);
                    contentResolver.update(ContentUris.withAppendedId(
                            Event.CONTENT_URI, eventId), values, null, null);
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        // The flag is cleared after the try, so an exception, which is silently swallowed, does
        // not block later calls.
        Utils.IS_AUTO_PAY_RUNNING = false;
    }

    /**
     * Returns eventDate moved back by the number of whole days the code asks for, in milliseconds;
     * same-day, no-reminder and any unrecognised code return it unchanged. For example, code 3
     * applied to a date of 10 days in millis gives 8 days in millis.
     */
    public static long calculateReminderDate(int reminderDay, long eventDate) {
        switch (reminderDay) {
            case REMINDER_BEFORE_SAME_DAY:
            case REMINDER_BEFORE_NO_REMINDER:
                break;
            case REMINDER_BEFORE_ONE_DAY:
                eventDate -= DateUtils.DAY_IN_MILLIS;
                break;
            case REMINDER_BEFORE_TWO_DAYS:
                eventDate -= DateUtils.DAY_IN_MILLIS * 2;
                break;
            case REMINDER_BEFORE_THREE_DAYS:
                eventDate -= DateUtils.DAY_IN_MILLIS * 3;
                break;
            case REMINDER_BEFORE_FOUR_DAYS:
                eventDate -= DateUtils.DAY_IN_MILLIS * 4;
                break;
            case REMINDER_BEFORE_FIVE_DAYS:
                // Five days is subtracted as three plus two, the same total as five days in
                // millis.
                eventDate -= DateUtils.DAY_IN_MILLIS * 3;
                eventDate -= DateUtils.DAY_IN_MILLIS * 2;
                break;
        }

        return eventDate;
    }

}
