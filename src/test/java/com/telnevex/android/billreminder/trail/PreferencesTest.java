/*
 * Drives the settings screen row by row. It covers a list choice, the reminder time and its alarm,
 * and rows that open help, the store, feedback and bulk delete. It also covers a database backup
 * to a picked document, rows that offer the full version, and the back-button toggle. click finds
 * a preference's row in the ListView adapter and taps it as a user would, then runs the main
 * looper so posted dialogs and intents are ready. Docs acts as the document provider the backup
 * writes to.
 */
package com.telnevex.android.billreminder.trail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnevex.android.billreminder.trail.db.DBExportImport;
import com.telnevex.android.billreminder.trail.db.Event;
import com.telnevex.android.billreminder.trail.reminder.AlarmScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	private final android.app.Application app = RuntimeEnvironment.getApplication();

	private Preferences open() {
		return Robolectric.buildActivity(Preferences.class).setup().get();
	}

	@SuppressWarnings("deprecation")
	private Preference click(Preferences a, int key) {
		Preference p = a.findPreference(app.getString(key));
		ListView list = a.getListView();
		ListAdapter ad = list.getAdapter();
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i) == p) {
				list.performItemClick(ad.getView(i, null, list), i, ad.getItemId(i));
				// Idling runs whatever the click posted, such as showing its dialog.
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return p;
			}
		throw new AssertionError("no row " + app.getString(key));
	}

	private String pref(int key) {
		// Reads a string setting straight from the default shared preferences, or null if it is
		// unset.
		return PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(key), null);
	}

	@Test
	public void listRowStoresAndShowsTheChoice() {
		Preferences a = open();
		Preference currency = a.findPreference(app.getString(R.string.preference_currency));
		// Summary of the default currency, before any choice is made.
		assertEquals("US Dollar [USD]  $", currency.getSummary().toString());
		click(a, R.string.preference_currency);
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		// Choosing the second entry stores Euro [EUR], updates the summary and changes the symbol
		// the app reports.
		d.getListView().performItemClick(null, 1, 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Euro [EUR]", pref(R.string.preference_currency));
		assertEquals("Euro [EUR]", currency.getSummary().toString());
		assertEquals("€", Preferences.getCurrencySymbol(app));
	}

	@Test
	public void reminderTimeRearmsTheAlarm() {
		Preferences a = open();
		Preference row = click(a, R.string.preference_remind_time);
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Sets 7:45 on the dialog and confirms with its positive button.
		d.updateTime(7, 45);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("7:45 AM", row.getSummary().toString());
		assertEquals(7, Preferences.getAlarmHours(app));
		assertEquals(45, Preferences.getAlarmMinutes(app));
		// Saving the time starts AlarmScheduler. Running it schedules the next alarm, whose
		// trigger must carry the chosen hour and minute in local time.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AlarmScheduler.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(AlarmScheduler.class, next).setup();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, at.get(Calendar.MINUTE));
	}

	@Test
	public void helpRateFeedbackAndBulkDeleteRowsSendTheirIntents() throws Exception {
		Preferences a = open();
		click(a, R.string.preference_help);
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(Help.class.getName(), help.getComponent().getClassName());
		Help h = Robolectric.buildActivity(Help.class, help).setup().get();
		// Help loads a bundled page, and the asset must open and yield a non-zero first byte.
		assertEquals("file:///android_asset/help.html", shadowOf((WebView) h.findViewById(R.id.content)).getLastLoadedUrl());
		assertTrue(app.getAssets().open("help.html").read() > 0);
		click(a, R.string.preference_rate);
		Intent rate = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// Rate opens the store page for the running app's own package.
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), rate.getDataString());
		click(a, R.string.preference_feedback);
		// The started intent carries the email send intent in EXTRA_INTENT, so that inner intent
		// is the one checked.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("message/rfc822", send.getType());
		assertEquals(Arrays.asList(app.getString(R.string.email_addr)), Arrays.asList(send.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		click(a, R.string.preference_bulk_delete);
		assertEquals(BulkDelete.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backupCopiesTheDatabaseToThePickedDocument() throws Exception {
		// A row is inserted so the database has content. The live file is then copied to
		// DATA_DIRECTORY_DATABASE before the screen opens, and the picked document must end up
		// byte for byte equal to the live file.
		ContentValues v = new ContentValues();
		v.put(Event.TITLE, "Rent");
		app.getContentResolver().insert(Event.CONTENT_URI, v);
		File db = app.getDatabasePath(DBExportImport.DATABASE_NAME);
		// The target directory may not exist in the sandbox.
		DBExportImport.DATA_DIRECTORY_DATABASE.getParentFile().mkdirs();
		Files.copy(db.toPath(), DBExportImport.DATA_DIRECTORY_DATABASE.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Preferences a = open();
		click(a, R.string.preference_backup);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
		// Docs.file is static, so it is set before the provider is registered under the docs
		// authority and the result is delivered.
		Docs.file = new File(app.getCacheDir(), "backup.db");
		Robolectric.setupContentProvider(Docs.class, "docs");
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/backup.db")));
		File out = Docs.file;
		try {
			assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(out.toPath()));
			assertEquals(app.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());
		} finally {
			// Deletes the copy even when an assertion fails.
			DBExportImport.DATA_DIRECTORY_DATABASE.delete();
		}
	}

	@Test
	public void trialGatesShowTheFullVersionAndPasswordMessages() {
		Preferences a = open();
		// The password row only shows a message and leaves the summary at not set, with no
		// password stored.
		Preference password = click(a, R.string.preference_password);
		assertEquals(app.getString(R.string.password_message), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.password_set_false), password.getSummary().toString());
		assertNull(Preferences.getPassword(app));
		// Restore and both Dropbox rows start nothing and show a full-version dialog; its yes
		// button closes the dialog and opens a store page.
		for (int key : new int[] {R.string.preference_restore, R.string.preference_dropbox_backup, R.string.preference_dropbox_restore}) {
			click(a, key);
			assertNull(shadowOf(a).peekNextStartedActivity());
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			assertEquals(app.getString(R.string.download_full_version), ((TextView) d.findViewById(R.id.title)).getText().toString());
			d.findViewById(R.id.bmessageDialogYes).performClick();
			assertFalse(d.isShowing());
			// This store link names a fixed package, unlike the rate row, which uses the running
			// app's package.
			assertEquals("https://play.google.com/store/apps/details?id=com.telnevex.android.billreminder", shadowOf(a).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void backButtonRowTogglesTheHeaderButton() {
		Preferences a = open();
		// The header view with id style works as the back button. It starts hidden, and the row
		// both shows it and saves the setting.
		View back = a.findViewById(R.id.style);
		assertEquals(View.GONE, back.getVisibility());
		click(a, R.string.preference_back_button);
		assertEquals(View.VISIBLE, back.getVisibility());
		assertTrue(Preferences.getIsShownBackButton(app));
	}

	/** Stands in for the documents provider behind the picker; its descriptor's close leaves the
	 *  fd to the app's stream, since closing a ParcelFileDescriptor needs java.io opened on JDK 17. */
	public static class Docs extends android.content.ContentProvider {
		/**
		 * Static so it can be set before Robolectric creates the provider instance.
		 */
		static File file;
		/**
		 * Each call opens the same file in the mode the caller asks for.
		 */
		@Override public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return new android.os.ParcelFileDescriptor(android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.parseMode(mode))) {
				@Override public void close() {}
			};
		}
		@Override public boolean onCreate() { return true; }
		@Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
