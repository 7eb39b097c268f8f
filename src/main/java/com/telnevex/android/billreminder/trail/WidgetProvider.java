/*
 * Fills the home-screen widget with six counts of unpaid events, split into receivable and
 * payable, for three date windows: due today, overdue before today, and due within the number of
 * days from Preferences.getUpcomingBillDays. Each window is a separate content resolver query, and
 * its cursor is scanned and closed before the next query runs. onReceive refreshes on every
 * broadcast by calling onUpdate, which pushes one RemoteViews to all instances of this provider
 * and makes a tap open Main.
 */
package com.telnevex.android.billreminder.trail;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.db.Event;

import java.util.Calendar;
import java.util.Locale;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * appWidgetIds is not used; the view is applied through the provider's ComponentName, so every
     * placed instance shows the same counts.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget);
        ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);

        String[] projection = {
                "_id",
                Event.TYPE,
        };
        final ContentResolver contentResolver = context.getContentResolver();
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Today's window runs from 00:00 to 23:59 of the current local date, built from Calendar's
        // zero-based month; both bounds are reused by the overdue and upcoming queries.
        DateSerializer dateSerializerFromToday = new DateSerializer(currentYear, currentMonth, currentDay, 0, 0);
        DateSerializer dateSerializerToToday = new DateSerializer(currentYear, currentMonth, currentDay, 23, 59);

        StringBuilder whereToday = new StringBuilder()
                .append(Event.EVENT_DATE).append(" >= ")
                .append(dateSerializerFromToday.getSerializedDate()).append(" AND ")
                .append(Event.EVENT_DATE).append(" <= ")
                .append(dateSerializerToToday.getSerializedDate()).append(" AND ")
                .append(Event.STATUS).append(" = ").append(Utils.TASK_STATE_UNPAID);
        Cursor cursor = contentResolver.query(Event.CONTENT_URI, CalendarStyle.PROJECTION, whereToday.toString(), null, Event.DEFAULT_SORT_ORDER);
        int payablesToday = 0;
        int receivablesToday = 0;
        // Any type code other than receivable, including unknown values, is counted as payable.
        while (cursor.moveToNext()) {
            final int eventType = cursor
                    .getInt(cursor.getColumnIndex(Event.TYPE));
            switch (eventType) {
                case Utils.TYPE_RECEIVABLE:
                    receivablesToday++;
                    break;
                case Utils.TYPE_PAYABLE:
                default:
                    payablesToday++;
                    break;
            }
        }
        try {
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {

        }

        // Overdue means due strictly before the start of today and still unpaid, with no lower
        // bound, so every older unpaid event counts.
        StringBuilder whereOverDue = new StringBuilder()
                .append(Event.EVENT_DATE).append(" < ")
                .append(dateSerializerFromToday.getSerializedDate()).append(" AND ")
                .append(Event.STATUS).append(" = ").append(Utils.TASK_STATE_UNPAID);
        Cursor cursorOverdue = contentResolver.query(Event.CONTENT_URI, projection, whereOverDue.toString(), null, Event.DEFAULT_SORT_ORDER);
        int payablesOverdue = 0;
        int receivablesOverdue = 0;
        while (cursorOverdue.moveToNext()) {
            final int eventType = cursorOverdue
                    .getInt(cursorOverdue.getColumnIndex(Event.TYPE));
            switch (eventType) {
                case Utils.TYPE_RECEIVABLE:
                    receivablesOverdue++;
                    break;
                case Utils.TYPE_PAYABLE:
                default:
                    payablesOverdue++;
                    break;
            }
        }
        try {
            if (cursorOverdue != null)
                cursorOverdue.close();
        } catch (Exception e) {

        }

        long upcomingDays = Preferences.getUpcomingBillDays(context);
        long difference = 0;
        // Adds one day in millis per upcoming day, so a setting of 7 gives 604,800,000. A zero or
        // negative setting leaves 0, and the window below is then empty because it needs a date
        // both above and below the 23:59 bound.
        for (int i = 1; i <= upcomingDays; i++) {
            difference += DateUtils.DAY_IN_MILLIS;
        }

        long endMills = dateSerializerToToday.getSerializedDate() + difference;
        // Both bounds are exclusive, so an event at exactly 23:59 today is counted only for today.
        StringBuilder whereSevenDays = new StringBuilder()
                .append(Event.EVENT_DATE).append(" > ")
                .append(dateSerializerToToday.getSerializedDate()).append(" AND ")
                .append(Event.EVENT_DATE).append(" < ")
                .append(endMills).append(" AND ")
                .append(Event.STATUS).append(" = ").append(Utils.TASK_STATE_UNPAID);
        Cursor cursorNextSeven = contentResolver.query(Event.CONTENT_URI, projection, whereSevenDays.toString(), null, Event.DEFAULT_SORT_ORDER);
        int payablesSeven = 0;
        int receivablesSeven = 0;
        while (cursorNextSeven.moveToNext()) {
            final int eventType = cursorNextSeven
                    .getInt(cursorNextSeven.getColumnIndex(Event.TYPE));
            switch (eventType) {
                case Utils.TYPE_RECEIVABLE:
                    receivablesSeven++;
                    break;
                case Utils.TYPE_PAYABLE:
                default:
                    payablesSeven++;
                    break;
            }
        }
        try {
            if (cursorNextSeven != null)
                cursorNextSeven.close();
        } catch (Exception e) {

        }

        // Counts are written as plain decimal text with no localisation.
        remoteView.setTextViewText(R.id.payable, "" + payablesToday);
        remoteView.setTextViewText(R.id.receivable, "" + receivablesToday);
        remoteView.setTextViewText(R.id.overdue_payable, "" + payablesOverdue);
        remoteView.setTextViewText(R.id.overdue_receivable, "" + receivablesOverdue);
        remoteView.setTextViewText(R.id.next_seven_days_payable, "" + payablesSeven);
        remoteView.setTextViewText(R.id.next_seven_days_receivable, "" + receivablesSeven);

        Intent intent = new Intent(context, Main.class);
        // Android 12 and later require PendingIntents to declare FLAG_IMMUTABLE, as here, or
        // FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // A tap anywhere on the root layout launches Main.
        remoteView.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);

        appWidgetManager.updateAppWidget(thisWidget, remoteView);
    }

    /**
     * super.onReceive already passes update broadcasts to onUpdate; the explicit call afterwards
     * redraws on every broadcast this receiver gets, so an update broadcast runs the queries
     * twice.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass())));
    }

}
