/*
 * Reacts to the same reminder check as AlarmReceiver, but with a single query: events with a
 * reminder date inside the day and overdue events, joined with OR. A row meeting both conditions
 * is counted once. If any row matches, it only launches Overview. The auto-pay update, re-arming
 * and widget refresh run only when nothing matches or reminders are off. AlarmScheduler.SetAlarm
 * targets AlarmReceiver, so the calls here re-arm that receiver's alarm, not this class.
 */
package com.telnevex.android.billreminder.trail.reminder;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.telnevex.android.billreminder.trail.CalendarStyle;
import com.telnevex.android.billreminder.trail.Overview;
import com.telnevex.android.billreminder.trail.Preferences;
import com.telnevex.android.billreminder.trail.Utils;
import com.telnevex.android.billreminder.trail.WidgetProvider;
import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.db.Event;

import java.util.Calendar;

/**
 * Receiver that, instead of posting a notification, opens Overview when anything is due
 * today or overdue. When nothing matches, it re-arms the alarm and refreshes the widgets itself.
 */
public class AlarmReceiverCopy extends BroadcastReceiver {

	public static final String ALARM_ALERT_ACTION ="com.android.alarmclock.ALARM_ALERT";
	public static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";

	@Override
	public void onReceive(Context context, Intent intent) {

		if(Preferences.getIsReminderOn(context)==false){
			Log.i("Tag", "Alarm Receiver OFF------------------");
			
			Utils.updateAutoPayEvents(context);
			int AlarmHour = Preferences.getAlarmHours(context);
			int AlarmMin = Preferences.getAlarmMinutes(context);
			AlarmScheduler.SetAlarm(context, false, AlarmHour, AlarmMin);
			AlarmScheduler.SetAlarm(context, true, AlarmHour, AlarmMin);
			updateWidget(context);
			return;
		}

		DateSerializer dueDate = null;
		Calendar calendar = Calendar.getInstance();
		dueDate = new DateSerializer();
		calendar.set(dueDate.getYear(), dueDate.getMonth(), dueDate.getDay());

		DateSerializer startDate = new DateSerializer(dueDate.getYear(),
				dueDate.getMonth(), dueDate.getDay(), 0, 0);
		DateSerializer endDate = new DateSerializer(dueDate.getYear(),
				dueDate.getMonth(), dueDate.getDay(), 23, 59);

		String reminderSelection = Event.REMINDER_DATE + " >= " + startDate.getSerializedDate()
				+ " AND " + Event.REMINDER_DATE + " <= " + endDate.getSerializedDate()
				+ " AND " + Event.REMIND_BEFORE + " != 0" + " AND " + Event.STATUS + " != 1";
		
		String overDueSelection = Event.EVENT_DATE +" < "+ startDate.getSerializedDate()+" AND "+Event.REMIND_BEFORE+ 
								" != 0"+" AND " + Event.STATUS + " != 1";
		
		// Both conditions are wrapped in parentheses so their AND clauses bind before the OR.
		String where = " ( " + reminderSelection + " ) OR" + " ( " + overDueSelection + " ) ";

		Cursor cursor = null;
		cursor = context.getContentResolver().query(Event.CONTENT_URI,
				CalendarStyle.PROJECTION, where, null,
				Event.DEFAULT_SORT_ORDER);

		if (cursor.getCount() > 0) {
			
			// A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required to
			// start one. NO_HISTORY keeps Overview out of the back stack once the user leaves it.
			Intent activityIntent = new Intent(context, Overview.class);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			context.startActivity(activityIntent);
		} else {
			// Same tail as the reminders-off branch: update auto-pay events, cancel and re-arm the
			// alarm, then refresh the widgets.
			Utils.updateAutoPayEvents(context);
			int AlarmHour = Preferences.getAlarmHours(context);
			int AlarmMin = Preferences.getAlarmMinutes(context);
			AlarmScheduler.SetAlarm(context, false, AlarmHour, AlarmMin);
			AlarmScheduler.SetAlarm(context, true, AlarmHour, AlarmMin);
			updateWidget(context);

		}
		// The cursor is closed after either branch. Any exception while closing is ignored.
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Broadcasts ACTION_APPWIDGET_UPDATE to WidgetProvider with all of its current widget ids, so
	 * every placed widget redraws.
	 */
	void updateWidget(Context context) {
		Intent intent = new Intent(context, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		ComponentName widgetComponent = new ComponentName(context,
				WidgetProvider.class);
		int widgetIds[] = widgetManager.getAppWidgetIds(widgetComponent);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
		context.sendBroadcast(intent);
	}
}
