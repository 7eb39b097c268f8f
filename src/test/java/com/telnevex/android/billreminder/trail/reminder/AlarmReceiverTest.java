/*
 * Checks the daily reminder alarm. AlarmScheduler arms a repeating alarm; AlarmReceiver posts one
 * notification listing today's unpaid, reminded bills plus an overdue count; AlarmReceiverCopy
 * opens Overview instead of notifying. bill inserts rows through the content provider, while the
 * other helpers read Robolectric shadows of AlarmManager, NotificationManager and the
 * application's broadcasts. Every receiver run, whether it notifies or not, must leave exactly one
 * daily alarm and send a widget update.
 */
package com.telnevex.android.billreminder.trail.reminder;

import static com.telnevex.android.billreminder.trail.add.AddEventTest.insert;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.telnevex.android.billreminder.trail.Overview;
import com.telnevex.android.billreminder.trail.Preferences;
import com.telnevex.android.billreminder.trail.R;
import com.telnevex.android.billreminder.trail.Utils;
import com.telnevex.android.billreminder.trail.WidgetProvider;
import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Dates the bill at noon on the day that is days from today, with negative values in the past.
	 * The reminder date comes from Utils.calculateReminderDate, the same helper the test relies on
	 * to match what the receiver compares against.
	 */
	private void bill(String title, int days, int type, int status, int remindBefore) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		long date = new DateSerializer(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 12, 0).getSerializedDate();
		insert(Event.CONTENT_URI, Event.TITLE, title, Event.AMOUNT, "12.5", Event.EVENT_DATE, date, Event.TYPE, type,
				Event.STATUS, status, Event.REMIND_BEFORE, remindBefore,
				Event.REMINDER_DATE, Utils.calculateReminderDate(remindBefore, date), Event.IS_AUTO_PAY, 0);
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	private String notificationText() {
		List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		// Returns null when nothing was posted so tests can assert absence; otherwise exactly one
		// notification must exist.
		if (all.isEmpty()) return null;
		assertEquals(1, all.size());
		return all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private void assertRearmedAndWidgetRefreshed(int hour) {
		// There must be a single alarm that repeats every INTERVAL_DAY, targets AlarmReceiver,
		// fires at the given hour and lies in the future.
		assertEquals(1, alarms().size());
		ScheduledAlarm a = alarms().get(0);
		assertEquals(AlarmManager.INTERVAL_DAY, a.getIntervalMs());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(a.getTriggerAtMs());
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertTrue(a.getTriggerAtMs() > System.currentTimeMillis());
		boolean sent = false;
		// Scans every recorded broadcast, because only one of them needs to be the widget update
		// for WidgetProvider.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			sent |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())
					&& WidgetProvider.class.getName().equals(i.getComponent().getClassName());
		assertTrue(sent);
	}

	@Test
	public void schedulerArmsTheAlarmAndItPostsTodaysReminders() {
		// With 9:30 saved, the scheduler's RTC_WAKEUP alarm must fire at 9:30.
		Preferences.saveAlarmHours(app, 9);
		Preferences.saveAlarmMinutes(app, 30);
		bill("Rent", 0, Utils.TYPE_PAYABLE, Utils.TASK_STATE_UNPAID, Utils.REMINDER_BEFORE_SAME_DAY);
		bill("Salary", 2, Utils.TYPE_RECEIVABLE, Utils.TASK_STATE_UNPAID, Utils.REMINDER_BEFORE_TWO_DAYS);
		bill("Water", -1, Utils.TYPE_PAYABLE, Utils.TASK_STATE_UNPAID, Utils.REMINDER_BEFORE_SAME_DAY);
		Robolectric.buildActivity(AlarmScheduler.class).setup();
		ScheduledAlarm alarm = alarms().get(0);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// Firing delivers the alarm's pending intent, and idling the main looper lets the receiver
		// run before the notification is read.
		shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		// Rent is due today with a same-day reminder, and Salary is due in two days with a two-day
		// reminder, so both are listed. Receivables read "Receive … from". Water, one day late,
		// becomes "1 overdue bill".
		assertEquals("Pay $ 12.5 to Rent\nReceive $ 12.5 from Salary\n \n\nYou have 1 overdue bill", notificationText());
		assertRearmedAndWidgetRefreshed(9);
	}

	@Test
	public void onlyUnpaidRemindedBillsOfTodayAndOverdueCount() {
		bill("Gas", 0, Utils.TYPE_PAYABLE, Utils.TASK_STATE_UNPAID, Utils.REMINDER_BEFORE_SAME_DAY);
		bill("Paid", 0, Utils.TYPE_PAYABLE, Utils.TASK_STATE_PAID, Utils.REMINDER_BEFORE_SAME_DAY);
		bill("Silent", 0, Utils.TYPE_PAYABLE, Utils.TASK_STATE_UNPAID, Utils.REMINDER_BEFORE_NO_REMINDER);
		bill("Tomorrow", 1, Utils.TYPE_PAYABLE, Utils.TASK_STATE_UNPAID, Utils.REMINDER_BEFORE_SAME_DAY);
		bill("Late1", -1, Utils.TYPE_PAYABLE, Utils.TASK_STATE_UNPAID, Utils.REMINDER_BEFORE_SAME_DAY);
		bill("Late2", -30, Utils.TYPE_RECEIVABLE, Utils.TASK_STATE_UNPAID, Utils.REMINDER_BEFORE_ONE_DAY);
		bill("LatePaid", -2, Utils.TYPE_PAYABLE, Utils.TASK_STATE_PAID, Utils.REMINDER_BEFORE_SAME_DAY);
		bill("LateSilent", -2, Utils.TYPE_PAYABLE, Utils.TASK_STATE_UNPAID, Utils.REMINDER_BEFORE_NO_REMINDER);
		new AlarmReceiver().onReceive(app, new Intent());
		// Only Gas is listed: Paid is paid, Silent has no reminder, and Tomorrow's reminder falls
		// tomorrow. Late1 and Late2 count as overdue, including a receivable 30 days late;
		// LatePaid and LateSilent are left out. That gives "2 overdue Bills".
		assertEquals("Pay $ 12.5 to Gas\n \n\nYou have 2 overdue Bills", notificationText());
	}

	@Test
	public void noNotificationWhenNothingIsDueOrRemindersAreOff() {
		// Neither bill is due: Later is reminded the day before a date three days out, and Done is
		// paid. Nothing is posted, yet with no time saved the alarm is re-armed at hour 10.
		bill("Later", 3, Utils.TYPE_PAYABLE, Utils.TASK_STATE_UNPAID, Utils.REMINDER_BEFORE_ONE_DAY);
		bill("Done", -1, Utils.TYPE_PAYABLE, Utils.TASK_STATE_PAID, Utils.REMINDER_BEFORE_SAME_DAY);
		new AlarmReceiver().onReceive(app, new Intent());
		assertNull(notificationText());
		assertRearmedAndWidgetRefreshed(10);
		bill("Rent", 0, Utils.TYPE_PAYABLE, Utils.TASK_STATE_UNPAID, Utils.REMINDER_BEFORE_SAME_DAY);
		// With the reminder preference off, nothing is posted even for Rent due today. Broadcasts
		// are cleared first so the widget check sees only this run's broadcast.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.preference_is_reminder), false).commit();
		shadowOf(app).clearBroadcastIntents();
		new AlarmReceiver().onReceive(app, new Intent());
		assertNull(notificationText());
		assertRearmedAndWidgetRefreshed(10);
	}

	@Test
	public void copyOpensOverviewWhenDueElseRearms() {
		bill("Later", 3, Utils.TYPE_PAYABLE, Utils.TASK_STATE_UNPAID, Utils.REMINDER_BEFORE_ONE_DAY);
		// With nothing due, the copy receiver starts no activity but still re-arms.
		new AlarmReceiverCopy().onReceive(app, new Intent());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertRearmedAndWidgetRefreshed(10);
		bill("Water", -1, Utils.TYPE_PAYABLE, Utils.TASK_STATE_UNPAID, Utils.REMINDER_BEFORE_SAME_DAY);
		// An overdue bill makes it start Overview with FLAG_ACTIVITY_NEW_TASK, which Android
		// requires when starting an activity from a non-activity context. No notification is
		// posted.
		new AlarmReceiverCopy().onReceive(app, new Intent());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Overview.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertNull(notificationText());
	}
}
