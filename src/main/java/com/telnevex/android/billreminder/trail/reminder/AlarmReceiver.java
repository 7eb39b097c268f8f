/*
 * Handles the daily reminder broadcast. Unless reminders are switched off, it runs two queries on
 * the event provider: one for events whose reminder date falls inside a single day, and one for
 * events dated before that day. From these it builds one notification text. Whichever path it
 * takes, onReceive then updates auto-pay events, cancels and re-arms the repeating alarm through
 * AlarmScheduler.SetAlarm with the stored hour and minute, and broadcasts a widget refresh. The
 * context field is assigned first thing in onReceive, and showNotification and the sound helpers
 * read it, so they only work after that assignment.
 */
package com.telnevex.android.billreminder.trail.reminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.telnevex.android.billreminder.trail.CalendarStyle;
import com.telnevex.android.billreminder.trail.Main;
import com.telnevex.android.billreminder.trail.Preferences;
import com.telnevex.android.billreminder.trail.R;
import com.telnevex.android.billreminder.trail.Utils;
import com.telnevex.android.billreminder.trail.WidgetProvider;
import com.telnevex.android.billreminder.trail.db.DateSerializer;
import com.telnevex.android.billreminder.trail.db.Event;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	public static final String ALARM_ALERT_ACTION = "com.android.alarmclock.ALARM_ALERT";
	public static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";
	/**
	 * Fixed id, so each new reminder notification replaces the one posted by the previous alarm.
	 */
	public static final int NOTIFICATION_ID = 1348;
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;
		// With reminders off, the queries and notification are skipped, but the alarm chain is
		// still kept alive so the next broadcast arrives and auto-pay updates keep running.
		if(Preferences.getIsReminderOn(context)==false){
			Log.i("Tag", "Alarm Receiver OFF------------------");

			Utils.updateAutoPayEvents(context);
			int AlarmHour = Preferences.getAlarmHours(context);
			int AlarmMin = Preferences.getAlarmMinutes(context);
			// Passing false cancels the existing PendingIntent. Passing true then schedules the
			// next trigger at the stored time, strictly after the current minute.
			AlarmScheduler.SetAlarm(context, false, AlarmHour, AlarmMin);
			AlarmScheduler.SetAlarm(context, true, AlarmHour, AlarmMin);
			updateWidget(context);
			return;
		}

		DateSerializer dueDate = null;
		Calendar calendar = Calendar.getInstance();
		dueDate = new DateSerializer();
		calendar.set(dueDate.getYear(), dueDate.getMonth(), dueDate.getDay());

		// 00:00 and 23:59 of the same day bound the reminder-date range, with both ends inclusive.
		DateSerializer startDate = new DateSerializer(dueDate.getYear(),
				dueDate.getMonth(), dueDate.getDay(), 0, 0);
		DateSerializer endDate = new DateSerializer(dueDate.getYear(),
				dueDate.getMonth(), dueDate.getDay(), 23, 59);

		// Keeps events whose reminder date lies in that day, whose REMIND_BEFORE is non-zero and
		// whose STATUS is not 1. The serialized dates are spliced into the SQL unquoted.
		String reminderSelection = Event.REMINDER_DATE + " >= " + startDate.getSerializedDate()
				+ " AND " + Event.REMINDER_DATE + " <= " + endDate.getSerializedDate()
				+ " AND " + Event.REMIND_BEFORE + " != 0" + " AND " + Event.STATUS + " != 1";

		// Overdue means the event date itself is before the start of the day, with the same
		// REMIND_BEFORE and STATUS filters. The reminder date plays no part here.
		String overDueSelection = Event.EVENT_DATE +" < "+ startDate.getSerializedDate()+" AND "+Event.REMIND_BEFORE + " != 0"+" AND " + Event.STATUS + " != 1";

		Cursor cursor = context.getContentResolver().query(Event.CONTENT_URI,
				CalendarStyle.PROJECTION, overDueSelection, null, Event.DEFAULT_SORT_ORDER);



		// Only the row count of the overdue query is used, so its cursor is closed straight away
		// without reading any rows.
		int overCount = 0;

		if (cursor.getCount() > 0)
			overCount = cursor.getCount();

		try {
			cursor.close();
		} catch (Exception e) {

		}

		Cursor reminderCursor = context.getContentResolver().query(Event.CONTENT_URI,
				CalendarStyle.PROJECTION, reminderSelection, null,
				Event.DEFAULT_SORT_ORDER);

		String notificationMessage = "";
		int count = reminderCursor.getCount();

		if (count > 0) {
			reminderCursor.moveToFirst();
			// Each row appends one line. A row with TYPE_RECEIVABLE gives "Receive <amount> from
			// <title>", and any other type gives "Pay <amount> to <title>". The double amount is
			// turned into a string and then formatted by Preferences.getFormattedCurrency.
			for (int i = 0; i < reminderCursor.getCount(); i++) {
				String title = reminderCursor.getString(reminderCursor
						.getColumnIndex(Event.TITLE));

				String amount = ""+reminderCursor.getDouble(reminderCursor
						.getColumnIndex(Event.AMOUNT));

				amount = Preferences.getFormattedCurrency(context, amount);

				int eventType = reminderCursor.getInt(reminderCursor
						.getColumnIndex(Event.TYPE));
				if (eventType == Utils.TYPE_RECEIVABLE) {
					notificationMessage += "Receive " + amount
							+ " from " + title;
				} else {
					notificationMessage += "Pay " + amount + " to "
							+ title;
				}
				notificationMessage += "\n";
				reminderCursor.moveToNext();
			}
		}

		try {
			reminderCursor.close();
		} catch (Exception e) {

		}

		// The overdue summary follows a " \n\n" separator only when reminder lines exist. For
		// example, two reminders and three overdue events give two lines, the separator, then "You
		// have 3 overdue Bills". A count of exactly one uses the singular form.
		if (overCount > 0) {
			if(notificationMessage.length()>0)
			notificationMessage +=" \n"+"\n";
			if (overCount == 1) {
				notificationMessage += "You have " + overCount
						+ " overdue bill";
			} else {
				notificationMessage += "You have " + overCount
						+ " overdue Bills";
			}
		}

		// When both queries match nothing, no notification is posted, but rescheduling and the
		// widget refresh below still run.
		if (notificationMessage.length() > 0) {
			showNotification(context.getString(R.string.app_name), notificationMessage);
		}

		Utils.updateAutoPayEvents(context);
		int AlarmHour = Preferences.getAlarmHours(context);
		int AlarmMin = Preferences.getAlarmMinutes(context);
		AlarmScheduler.SetAlarm(context, false, AlarmHour, AlarmMin);
		AlarmScheduler.SetAlarm(context, true, AlarmHour, AlarmMin);
		updateWidget(context);
	}

	/**
	 * Sends ACTION_APPWIDGET_UPDATE directly to WidgetProvider with every widget id it currently
	 * owns, so each placed widget redraws.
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

	private void showNotification(String title, String message) {

		// Tapping the notification opens Main in a fresh task, clearing any task already running.
		Intent intent = new Intent(context, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The request code is the current time truncated to int.
		PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

			Notification.Builder builder;

			// The channel is created on every posting. The platform leaves an existing channel's
			// importance, lights and vibration unchanged when it is re-created, so edits here only
			// take effect where the channel does not yet exist.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

				int importance= NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel notificationChannel= new NotificationChannel("Channel One", "Notification Channel One",importance);
				notificationChannel.enableLights(true);
				notificationChannel.setLightColor(Color.BLUE);
				notificationChannel.enableVibration(true);
				notificationChannel.setVibrationPattern(new long[] {100,200,300,400,500,400,300,200,400});
				mNotificationManager.createNotificationChannel(notificationChannel);

				builder = new Notification.Builder(context , "Channel One");//first parameter is channel id
			}else{
				builder = new Notification.Builder(context);
			}


			// BigTextStyle lets the expanded notification show every reminder line instead of only
			// the first.
			builder.setSmallIcon(R.drawable.icon)
					.setAutoCancel(true)
					.setContentIntent(pIntent)
					.setContentTitle(title)
					.setContentText(message).setStyle(new Notification.BigTextStyle().bigText(message))
					.setAutoCancel(true);

			Notification notification = builder.build();
			// On Lollipop and later, visibility and the large icon are set directly on the built
			// Notification.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				notification.visibility = Notification.VISIBILITY_PUBLIC;
				notification.largeIcon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon);
			}


			mNotificationManager.notify(NOTIFICATION_ID, notification);
		} else {
			Log.i("Tag", "ShowNotification: TESTTTT");
			// Below Jelly Bean, NotificationCompat is used instead. The extenders, priority and
			// lights are added only from Ice Cream Sandwich on.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

				NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
						.setHintHideIcon(true)
						.setBackground(BitmapFactory.decodeResource(context.getResources(),
								R.drawable.title_gradient_bg));

				NotificationCompat.CarExtender carExtender = new NotificationCompat.CarExtender();

				builder.extend(wearableExtender);
				builder.extend(carExtender);

				builder.setSmallIcon(R.drawable.icon);
				builder.setLargeIcon(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.icon));
				builder.setPriority(NotificationCompat.PRIORITY_MAX);
				builder.setLights(Color.BLUE, 100, 300);

			}

			builder.setSmallIcon(R.drawable.icon)
					.setAutoCancel(true)
					.setContentIntent(pIntent)
					.setContentTitle(title)
					.setContentText(message)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(title))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
					.setAutoCancel(true);

			mNotificationManager.notify(NOTIFICATION_ID, builder.build());
		}

		// Before Oreo the channel does not handle sound and vibration, so do it by hand
		if(Build.VERSION.SDK_INT  < Build.VERSION_CODES.O){
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			// In normal mode the phone plays the sound and vibrates, in vibrate mode it only
			// vibrates, and in silent mode it does nothing.
			switch( audio.getRingerMode() ){
				case AudioManager.RINGER_MODE_NORMAL:
					playSoundAndVibrate();
					break;

				case AudioManager.RINGER_MODE_SILENT:

					break;

				case AudioManager.RINGER_MODE_VIBRATE:
					OnlyVibrate();
					break;
			}
		}
	}

	/**
	 * The sound is chosen in order from the stored reminder sound, then the default alarm tone,
	 * then the default notification tone.
	 */
	void playSoundAndVibrate(){
		Uri notification = Preferences.getReminderSound(context);
		if(notification == null){
			notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if(notification == null){
				notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
		}

		final MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(context, notification);
			AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int volume = manager.getStreamVolume(AudioManager.STREAM_ALARM);

			// Playback happens on the alarm stream only when that stream's volume is non-zero.
			// Otherwise the player is released at once, but the phone still vibrates below.
			if (volume != 0)
			{
				mp.setAudioStreamType(AudioManager.STREAM_ALARM);
				mp.setLooping(false);
				mp.prepare();
				mp.start();
				mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener(){

					@Override
					public void onSeekComplete(MediaPlayer player) {
						mp.stop();
					}});

				// Releasing on completion frees the player after one non-looping play.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

					@Override
					public void onCompletion(MediaPlayer player) {
						mp.release();
					}});
			}
			else
				mp.release();

			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrate for 300 milliseconds
			v.vibrate(300);

		} catch (Exception e) {
			// An exception from the data source or prepare releases the player, and the vibration
			// is skipped as well.
			mp.release();
		}
	}

	/**
	 * Works the same way as playSoundAndVibrate: the same sound fallback, the same volume check
	 * and the same release rules, but without any vibration.
	 */
	void playOnlySound(){
		Uri notification = Preferences.getReminderSound(context);
		if(notification == null){
			notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if(notification == null){
				notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
		}

		final MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(context, notification);
			AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int volume = manager.getStreamVolume(AudioManager.STREAM_ALARM);

			if (volume != 0)
			{
				mp.setAudioStreamType(AudioManager.STREAM_ALARM);
				mp.setLooping(false);
				mp.prepare();
				mp.start();
				mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener(){

					@Override
					public void onSeekComplete(MediaPlayer player) {
						mp.stop();
					}});

				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

					@Override
					public void onCompletion(MediaPlayer player) {
						mp.release();
					}});
			}
			else
				mp.release();

		} catch (Exception e) {
			mp.release();
		}
	}

	void OnlyVibrate(){
		try {
			// Vibrates for 300 ms and ignores any exception thrown while doing so.
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrate for 300 milliseconds
			v.vibrate(300);

		} catch (Exception e) {

		}
	}
}
