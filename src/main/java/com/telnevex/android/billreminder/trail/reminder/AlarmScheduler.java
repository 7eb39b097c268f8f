/*
 * Arms the daily alarm that delivers broadcasts to AlarmReceiver. The activity itself shows
 * nothing: on creation it cancels and re-arms the alarm at the stored time, then finishes. The
 * static SetAlarm is also what both receivers call after every broadcast.
 */
package com.telnevex.android.billreminder.trail.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telnevex.android.billreminder.trail.Preferences;

import java.util.Calendar;

public class AlarmScheduler extends Activity {
	
	public static final String AUTOMATIC_SCHEDULE_KEY = "scheduler";
	int AlarmHour;
	int AlarmMin;

	      
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		AlarmHour = Preferences.getAlarmHours(getBaseContext());
		AlarmMin = Preferences.getAlarmMinutes(getBaseContext());
		
		SetAlarm(this, false, AlarmHour, AlarmMin);
		SetAlarm(this, true, AlarmHour, AlarmMin);
		finish();
	}
		
	// Schedules the daily reminder alarm when Status is true, otherwise cancels it
	public static void SetAlarm(Context context, boolean Status, int aHour, int aMin) {
		// The application context keeps the PendingIntent independent of the short-lived caller.
		Context lcontext = context.getApplicationContext();
		
		if (Status) {
			
			Intent intent = new Intent(lcontext, AlarmReceiver.class);
			AlarmManager alarmManager = (AlarmManager) lcontext
					.getSystemService(Context.ALARM_SERVICE);
			// Request code 0 and the same explicit intent are used in both branches, so the cancel
			// branch matches the alarm scheduled here.
			PendingIntent pintent = PendingIntent.getBroadcast(lcontext, 0,
					intent, PendingIntent.FLAG_IMMUTABLE);
			
			Calendar dayCal = Calendar.getInstance();
			Calendar actualHour = Calendar.getInstance();
			dayCal.set(Calendar.SECOND, 0);
			dayCal.set(Calendar.MILLISECOND, 0);
			actualHour.set(Calendar.SECOND, 0);
			actualHour.set(Calendar.MILLISECOND, 0);
			actualHour.set(Calendar.HOUR_OF_DAY, aHour);
			actualHour.set(Calendar.MINUTE, aMin);

			// Seconds are zeroed on both calendars. For example, with a stored time of 9:00, a
			// current time of 9:00:30 compares equal and is moved to 9:00 the next day, while 8:59
			// keeps today's 9:00.
			if (actualHour.getTimeInMillis() <= dayCal.getTimeInMillis()) {

				actualHour.add(Calendar.HOUR, 24);
			}

			// Repeats every day from the first trigger. On current Android versions setRepeating
			// delivers inexactly.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					actualHour.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
					pintent);
		} else {
			Intent intent = new Intent(lcontext, AlarmReceiver.class);
			AlarmManager alarmManager = (AlarmManager) lcontext
					.getSystemService(Context.ALARM_SERVICE);

			PendingIntent pintent = PendingIntent.getBroadcast(lcontext, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
			// Removes the alarm, then cancels the PendingIntent itself.
			alarmManager.cancel(pintent);
			pintent.cancel();
		}
	}

}
