/*
 * Backs the settings screen for the bill reminder app and provides static getters and setters that
 * the rest of the app uses to read and write the same settings. Every helper goes through the
 * default SharedPreferences, with keys taken from string resources, so values the screen's
 * preference XML writes are the ones the helpers read back. onCreate binds each preference to a
 * summary and a click or change handler; list choices refresh their summary through
 * onPreferenceChange. The backup path runs CheckPermissions, then an optional runtime permission
 * request or system file picker, and finishes in onRequestPermissionsResult or onActivityResult,
 * with request codes telling the results apart.
 */
package com.telnevex.android.billreminder.trail;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telnevex.android.billreminder.trail.db.DBExportImport;
import com.telnevex.android.billreminder.trail.reminder.AlarmScheduler;
import com.telnevex.android.billreminder.trail.themes.BlackCalendar;
import com.telnevex.android.billreminder.trail.themes.BlueCalendar;
import com.telnevex.android.billreminder.trail.themes.BrownCalendar;
import com.telnevex.android.billreminder.trail.themes.CyanCalendar;
import com.telnevex.android.billreminder.trail.themes.PurpleCalendar;
import com.telnevex.android.billreminder.trail.themes.RedCalendar;
import com.telnevex.android.billreminder.trail.themes.RedCream;
import com.telnevex.android.billreminder.trail.themes.RedGrayCalendar;
import com.telnevex.android.billreminder.trail.themes.Theme;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;

/**
 * Acts as the shared change listener for the list preferences, so a single onPreferenceChange
 * keeps all of their summaries up to date.
 */
public class Preferences extends PreferenceActivity implements OnPreferenceChangeListener
{
	/**
	 * Request code for the runtime WRITE_EXTERNAL_STORAGE request; onRequestPermissionsResult
	 * matches on it.
	 */
	private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
	/**
	 * Request code for the app details settings screen; when the user returns, onActivityResult
	 * checks the permission again.
	 */
	private static final int REQUEST_PERMISSION_SETTING = 101;
	private static final int REQUEST_PERMISSION_FILE_RESTORE_READ = 1244;
	/**
	 * Request code for the create-document picker; its result reaches createBackup through
	 * onActivityResult.
	 */
	private static final int REQUEST_PERMISSION_FILE_BACKUP_CREATE = 1248;
	Preference password;
	Preference reminderSound;
	Preference reminderTime;
	Button backButton;
	/**
	 * Holds the last picked ringtone URI so its title can be looked up right after it is saved.
	 */
	Uri tone;
	private Context context;
	private Resources resources;
	/**
	 * Store page URL for this package, built in onCreate from getPackageName and reused by the
	 * rate entry and tellAFriend.
	 */
	private String APP_PLAY_URL;

	/**
	 * Runs when the reminder time dialog is confirmed.
	 */
	private OnTimeSetListener reminderTimeListener = new OnTimeSetListener()
	{
		@Override
		public void onTimeSet(TimePicker view, int hour, int minute)
		{
			// Hour and minute are committed before AlarmScheduler starts, so anything that reads
			// them through getAlarmHours and getAlarmMinutes sees the new time.
			Preferences.saveAlarmHours(context, hour);
			Preferences.saveAlarmMinutes(context, minute);
			reminderTime.setSummary(Utils.buildTimeString(hour, minute));
			Intent intent = new Intent(context, AlarmScheduler.class);
			startActivity(intent);
		}
	};
	
	/**
	 * Loads the preference XML into a custom layout and wires each preference to a summary and
	 * handler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences);
		// PreferenceActivity looks for a ListView with id android.R.id.list in the content view,
		// so preferences_layout needs one for the inflated preferences to show.
		setContentView(R.layout.preferences_layout);

		// Anonymous listeners and the static helpers below use this context field, so it is set
		// before any listener is attached.
		context = this;
		TextView tv=(TextView)findViewById(R.id.title);
		tv.setText(R.string.menu_preferences);
		Button btnAddBill=(Button)findViewById(R.id.add);
		btnAddBill.setVisibility(View.GONE);
		
		// Reuses the header's style button as a back button that closes the screen; whether it is
		// shown follows the stored back-button setting.
		backButton=(Button)findViewById(R.id.style);
		backButton.setBackgroundResource(R.drawable.back);
		backButton.setOnClickListener(new View.OnClickListener()
		{
		    public void onClick(View v)
		    {
		    	finish();
		    }
		});
		
		boolean isShownBackButton = Preferences.getIsShownBackButton(context);	
		if(isShownBackButton)
			backButton.setVisibility(View.VISIBLE);
		else
			backButton.setVisibility(View.GONE);
		
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setBackgroundColor(Color.rgb(255, 255, 255));
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		listView.setDividerHeight(1);		

		resources = getResources();
		APP_PLAY_URL = "https://play.google.com/store/apps/details?id=" + getPackageName();
				
		final ListPreference preferenceWeekStartDay = (ListPreference) findPreference(resources.getString(R.string.preference_week_start_day));
		// ListPreference stores only the value, so the summary shows the matching entry label at
		// start; later changes are handled by onPreferenceChange.
		preferenceWeekStartDay.setSummary(preferenceWeekStartDay.getEntry());
		preferenceWeekStartDay.setOnPreferenceChangeListener(this);

		final ListPreference currency = (ListPreference) findPreference(resources.getString(R.string.preference_currency));
		// The start-up summary adds the resolved currency symbol, for example "US Dollar [USD]
		// $". After a change, onPreferenceChange sets the summary to the entry label alone,
		// without the symbol.
		currency.setSummary(currency.getEntry() + "  " + getCurrencySymbol(context));
		currency.setOnPreferenceChangeListener(this);

		final ListPreference calendar = (ListPreference) findPreference(resources.getString(R.string.preference_calendar));
		calendar.setSummary(calendar.getEntry());
		calendar.setOnPreferenceChangeListener(this);

		final ListPreference sortBy = (ListPreference) findPreference(resources.getString(R.string.preference_sort_by));
		sortBy.setSummary(sortBy.getEntry());
		sortBy.setOnPreferenceChangeListener(this);

		reminderTime = findPreference(resources.getString(R.string.preference_remind_time));
		reminderTime.setSummary(Utils.buildTimeString(getAlarmHours(context), getAlarmMinutes(context)));
		reminderTime.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference) 
			{
				// Opens the picker at the stored time, 10:00 when nothing is saved; the false
				// argument gives a 12-hour picker.
				TimePickerDialog timePickerDialog = new TimePickerDialog(context, reminderTimeListener, Preferences.getAlarmHours(context), Preferences.getAlarmMinutes(context), false);
				timePickerDialog.show();
				return true;
			}
		});

		final ListPreference dateFormat = (ListPreference) findPreference(resources.getString(R.string.preference_date_format));
		dateFormat.setSummary(dateFormat.getEntry());
		dateFormat.setOnPreferenceChangeListener(this);

		password = findPreference(resources.getString(R.string.preference_password));
		password.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference) 
			{
				// Tapping the password entry only shows a message and opens no editor.
				Toast.makeText(context, R.string.password_message, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		
		Preference bulkDelete = findPreference(resources.getString(R.string.preference_bulk_delete));
		bulkDelete.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference) 
			{
				Intent bulkDeleteIntent = new Intent(context, BulkDelete.class);
				startActivity(bulkDeleteIntent);
				return true;
			}
		});

		CheckBoxPreference back = (CheckBoxPreference) findPreference(resources.getString(R.string.preference_back_button));
		// Flips the back button from its current visibility instead of reading newValue; this
		// stays in step because onCreate set the initial visibility from the stored value.
		// Returning true lets the checkbox save its new state.
		back.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				if(backButton.getVisibility() == View.VISIBLE)
				{
					backButton.setVisibility(View.GONE);
				}
				else
				{
					backButton.setVisibility(View.VISIBLE);
				}
				
				return true;
			}
		});
		
		Preference backup = findPreference(resources.getString(R.string.preference_backup));
		backup.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				// Starts the backup chain, which asks for storage permission where needed and then
				// exports or opens a file picker.
				CheckPermissions();
				return true;
			}	
		});
		
		Preference restore = (Preference) findPreference(resources.getString(R.string.preference_restore));
		restore.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				// The restore entry and the two remote backup and restore entries below all open
				// the full-version prompt and do no work of their own.
				showFullVersionDownload();
				return true;
			}
		});
		
		
		Preference dropboxbackup = (Preference) findPreference(resources.getString(R.string.preference_dropbox_backup));
		dropboxbackup.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference) 
			{
				showFullVersionDownload();
				return true;
			}
		});
		
		Preference dropboxrestore = (Preference) findPreference(resources.getString(R.string.preference_dropbox_restore));
		dropboxrestore.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference) 
			{
				showFullVersionDownload();
				return true;
			}
		});

		Preference help = findPreference(resources.getString(R.string.preference_help));
		help.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference) 
			{
				Intent helpIntent = new Intent(context, Help.class);
				startActivity(helpIntent);
				return true;
			}
		});
		
		Preference rate = findPreference(resources.getString(R.string.preference_rate));
		rate.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference) 
			{
		    	Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(APP_PLAY_URL));
		    	startActivity(marketIntent);
				return true;
			}
		});

		Preference sendMessage = findPreference(resources.getString(R.string.preference_feedback));
		sendMessage.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference) 
			{
				sendFeedback();
				return true;
			}
		});
		
		Preference about = findPreference(resources.getString(R.string.preference_about));
		// The about entry is shown but cannot be tapped.
		about.setEnabled(false);
	}

	/**
	 * Shows the shared dialog layout asking the user to get the full version; Yes opens the store
	 * listing of the package named in the URL, and No only closes the dialog.
	 */
	protected void showFullVersionDownload()
	{
		final Dialog dialog=new Dialog(context,R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);

		Resources res=context.getResources();
		
        TextView tvheading=(TextView)dialog.findViewById(R.id.title); 
        TextView tvmessage=(TextView)dialog.findViewById(R.id.tvmessagedialogtext);
        final Button btnYes=(Button)dialog.findViewById(R.id.bmessageDialogYes);
        final Button btnNo=(Button)dialog.findViewById(R.id.bmessageDialogNo);

		tvheading.setText(R.string.download_full_version);
		tvmessage.setText(res.getString(R.string.download_full_version_message));
		btnYes.setText(res.getString(R.string.yes));
		btnNo.setText(res.getString(R.string.no));

		btnYes.setOnClickListener(new View.OnClickListener()
		{
       		@Override
       		public void onClick(View v)
       		{

       			// The dialog is dismissed before the store activity starts, so it is not left open
       			// behind it.
       			dialog.dismiss();

	           	String url = "https://play.google.com/store/apps/details?id=com.telnevex.android.billreminder";
	
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
       		}
		});

		btnNo.setOnClickListener(new View.OnClickListener()
		{
       		@Override
       		public void onClick(View v) 
       		{
       			dialog.dismiss();
       		}
		});

		dialog.show();
	}	
	
	/**
	 * Sends feedback by email to the address in the email_addr resource, with the app name in the
	 * subject.
	 */
	public void sendFeedback()
	{
		Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name) + " Feedback");
		email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ resources.getString(R.string.email_addr) });
		// The message/rfc822 type limits the chooser to apps that take mail messages; EXTRA_EMAIL
		// must be a String array, which is why the address is wrapped.
		email.setType("message/rfc822");
		startActivity(Intent.createChooser(email, "Sending Feedback..."));
	}

	/**
	 * Shares a plain-text recommendation that ends with APP_PLAY_URL, so it must run after
	 * onCreate has set that field and resources.
	 */
	public void tellAFriend()
	{
		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder
				.append("Hey,\n  I've been using ")
				.append(resources.getString(R.string.app_name))
				.append(" on my Android and I think you might like it. " +
						"Check it out from your android phone : \n")
				.append(APP_PLAY_URL);
		Intent stfIntent = new Intent(Intent.ACTION_SEND);
		stfIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name) + " App");
		stfIntent.putExtra(Intent.EXTRA_TEXT, messageBuilder.toString());
		stfIntent.setType("text/plain");
		startActivity(Intent.createChooser(stfIntent, "Tell A Friend..."));
	}

	/**
	 * commit writes the value synchronously, so a getPassword call right after it sees the new
	 * value.
	 */
	public static void savePassword(Context context, String value)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(context.getResources().getString(R.string.preference_password), value);
		editor.commit();
	}

	public static String getPassword(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context); 
		String passwordKey = context.getResources().getString(R.string.preference_password);
		// null means no password is set; onResume relies on this to pick the summary text.
		return sharedPref.getString(passwordKey, null);
	}

	public static void savePasswordHint(Context context, String value)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(context.getResources().getString(R.string.preference_password_hint), value);
		editor.commit();
	}

	public static String getPasswordHint(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context); 
		String passwordHintKey = context.getResources().getString(R.string.preference_password_hint);
		return sharedPref.getString(passwordHintKey, null);
	}

	public static void saveAlarmHours(Context context, int value)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(context.getResources().getString(R.string.preference_alarm_hours), value);
		editor.commit();
	}

	public static void saveAlarmMinutes(Context context, int value)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(context.getResources().getString(R.string.preference_alarm_minutes), value);
		editor.commit();
	}

	public static int getAlarmHours(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context); 
		String alarmHoursKey = context.getResources().getString(R.string.preference_alarm_hours);
		// Defaults to hour 10 and, with getAlarmMinutes, gives 10:00 until the user picks a time.
		return sharedPref.getInt(alarmHoursKey, 10);
	}

	public static int getAlarmMinutes(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context); 
		String alarmMinutesKey = context.getResources().getString(R.string.preference_alarm_minutes);
		return sharedPref.getInt(alarmMinutesKey, 0);
	}

	/**
	 * The list preference stores a numeric string; a missing value gives view 1.
	 */
	public static int getDefaultView(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context); 
		String viewKey = context.getResources().getString(R.string.preference_view);
		String type = sharedPref.getString(viewKey, null);
		return type == null ? 1 : Integer.valueOf(type);
	}

	public static int getSortBy(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context); 
		String sortByKey = context.getResources().getString(R.string.preference_sort_by);
		String sortBy = sharedPref.getString(sortByKey, null);
		// The sort preference defaults to 2 when unset; otherwise its string is parsed as an int.
		return sortBy == null ? 2 : Integer.valueOf(sortBy);
	}

	public static Theme getCalendarTheme(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context); 
		String calendarKey = context.getResources().getString(R.string.preference_calendar);
		String cal = sharedPref.getString(calendarKey, null);
		int calendarId = cal == null ? 1 : Integer.valueOf(cal);
		// Maps ids 1 to 8 to theme classes, from 1 as RedGrayCalendar to 8 as PurpleCalendar; any
		// other id also gives RedGrayCalendar. Each call returns a new instance.
		return calendarId == 1 ? new RedGrayCalendar() : calendarId == 2 ? new RedCalendar() : 
			calendarId == 3 ? new RedCream() : calendarId == 4 ? new BrownCalendar() : 
				calendarId == 5 ? new BlackCalendar() : calendarId == 6 ? new BlueCalendar() : 
					calendarId == 7 ? new CyanCalendar() : calendarId == 8 ? new PurpleCalendar() : new RedGrayCalendar();
	}

	public static boolean getIsHideCompleted(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context); 
		String key = context.getResources().getString(R.string.preference_is_completed);
		return sharedPref.getBoolean(key, false);
	}

	public static boolean getIsReminderOn(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(R.string.preference_is_reminder);
		// Reminders count as on until the user turns them off.
		return sharedPref.getBoolean(key, true);
	}

	/**
	 * Reads the currency entry, which holds its ISO code in brackets, and resolves the code to a
	 * display symbol.
	 */
	public static String getCurrencySymbol(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String currencyKey = context.getResources().getString(R.string.preference_currency);
		String currencyValue = sharedPref.getString(currencyKey, "US Dollar [USD]");
		// Takes the text between the brackets, so "US Dollar [USD]" gives "USD".
		String code = currencyValue.substring(currencyValue.indexOf('[') + 1, currencyValue.indexOf(']'));
		String currencySymbol = "$";
		
		try
		{
			// Currency.getInstance throws for an unknown code; the catch then keeps the "$"
			// fallback. The symbol depends on the default locale, for example "$" or "US$" for
			// USD.
			currencySymbol = Currency.getInstance(code).getSymbol();
		}
		catch(Exception e)
		{// ok
		}
		
		return currencySymbol;
	}

	/**
	 * Builds a display amount of the form symbol, space, formatted number.
	 */
	public static String getFormattedCurrency(Context context, String value)
	{
		String symbol = getCurrencySymbol(context);
		
		// Swaps the device's decimal separator for "." so Double.parseDouble accepts input typed
		// in the local format.
		String dec = new DecimalFormatSymbols().getDecimalSeparator() + "";
		
		try
		{
			// In a locale whose separator is a comma, "1234,5" becomes "1234.5" here. If parsing
			// fails, the swapped text is returned as it stands after the symbol.
			value = value.replace(dec, ".");
			double d = Double.parseDouble(value);
			// Groups thousands and keeps at most three decimals, so 1234.5 becomes "1,234.5" and
			// 2.34567 becomes "2.346" with US symbols. The output uses the default locale's
			// separators.
			DecimalFormat pattern = new DecimalFormat("###,###,###,###,##0.###");
			String valueWithComma = pattern.format(d);
			value = valueWithComma;
		}
		catch(Exception e)
		{// ok
		}
		
		return symbol + " " + value;
	}

	public static int getDateFormat(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(R.string.preference_date_format);
		String type = sharedPref.getString(key, null);
		// Date format 7, day plus short month name plus year, is the default when nothing is
		// stored.
		return type == null ? 7 : Integer.valueOf(type);
	}

	/**
	 * month is 1-based here; the name formats pass month - 1 to Utils.getMonthShortName.
	 */
	public static String getFormattedDate(Context context, int year, int month, int day)
	{
		int dateFormat = getDateFormat(context);
		
		// Formats outside 1 to 8 keep this day - month - year text, the same as format 1.
		String date = day + " - " + month + " - " + year;
		
		// For day 9 and month 3, format 2 gives "3 - 9 - " then the year, format 4 gives "9/3/"
		// then the year, and format 7 gives "9 " then the short name for the third month and the
		// year.
		if(dateFormat == 1)
			date = day + " - " + month + " - " + year;
		else if(dateFormat == 2)
			date = month + " - " + day + " - " + year;
		else if(dateFormat == 3)
			date = year + " - " + month + " - " + day;
		else if(dateFormat == 4)
			date = day + "/" + month + "/" + year;
		else if(dateFormat == 5)
			date = month + "/" + day + "/" + year;
		else if(dateFormat == 6)
			date = year + "/" + month + "/" + day;
		else if(dateFormat == 7)
			date = day + " " + Utils.getMonthShortName(month - 1, context) + " " + year;
		else if(dateFormat == 8)
			date = Utils.getMonthShortName(month - 1, context) + " " + day + " " + year;
		
		return date;
	}

	public static int getListTypeVisible(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context); 
		String key = context.getResources().getString(R.string.preference_list_type_visible);
		int type = sharedPref.getInt(key, CalendarStyle.ID_ALL);
		// A stored 0 is read as CalendarStyle.ID_ALL as well, so 0 never comes back to the caller.
		return type == 0 ? CalendarStyle.ID_ALL : type;
	}

	public static void setListTypeVisible(Context context, int value)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context); 
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(context.getResources().getString(R.string.preference_list_type_visible), value);
		editor.commit();
	}

	public static void saveUpcomingBillDays(Context context, int days)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(context.getResources().getString(R.string.preference_upcoming_days), days);
		editor.commit();
	}

	public static int getUpcomingBillDays(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context); 
		String upcomingKey = context.getResources().getString(R.string.preference_upcoming_days);
		// Upcoming bills cover 7 days until a different count is saved.
		return sharedPref.getInt(upcomingKey, 7);
	}

	/**
	 * Returns the system default notification sound URI whatever context is passed.
	 */
	public static Uri getReminderSound(Context context)
	{
		return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	}

	public static boolean getIsShowDaysCount(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context); 
		String key = context.getResources().getString(R.string.preference_days_count);
		return sharedPref.getBoolean(key, false);
	}

	public static boolean getIsShowNotes(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context); 
		String key = context.getResources().getString(R.string.preference_show_notes);
		return sharedPref.getBoolean(key, false);
	}

	public static boolean getIsShowBalance(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context); 
		String key = context.getResources().getString(R.string.preference_balance);
		return sharedPref.getBoolean(key, true);
	}
	
	public static boolean getIsShownBackButton(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context); 
		String key = context.getResources().getString(R.string.preference_back_button);
		return sharedPref.getBoolean(key, false);
	}

	public static int getWeekStartDay(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context); 
		String key = context.getResources().getString(R.string.preference_week_start_day);
		String day = sharedPref.getString(key, null);
		// Week start defaults to 0 when unset; otherwise the stored string is parsed.
		return day == null ? 0 : Integer.valueOf(day);
	}
	
	public static boolean getIsTemplatesWithoutDate(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context); 
		String key = context.getResources().getString(R.string.preference_templates_date);
		return sharedPref.getBoolean(key, false);
	}

    public static boolean getIsAskNotificationPermission(Context _context){

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
		String key = _context.getResources().getString(R.string.preference_is_ask_notification_perms);

		// Defaults to true, so the notification permission may be asked for until this flag is
		// saved as false.
		return sharedPref.getBoolean(key, true);
	}

	public static void saveIsAskNotificationPermission(Context _context,boolean perms){

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context); 
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(_context.getResources().getString(R.string.preference_is_ask_notification_perms), perms);
		editor.commit();
	}
    public static boolean getNotificationPermission(Context _context)
    {
	
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
		String key = _context.getResources().getString(R.string.preference_notification_perms);
		// Defaults to false until saveNotificationPermission records a value.
		return sharedPref.getBoolean(key, false);
	}


    public static void saveNotificationPermission(Context _context,boolean perms){

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context); 
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(_context.getResources().getString(R.string.preference_notification_perms), perms);
		editor.commit();

	}

	/**
	 * Shared handler for the list preferences that onCreate registers with this activity.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		if(preference instanceof ListPreference)
		{
	        ListPreference preferenceList = (ListPreference) preference;
	        // Finds the position of the new value among the stored values so the matching label
	        // from getEntries can become the summary.
	        int index = preferenceList.findIndexOfValue(newValue.toString()); 
	        preference.setSummary((String) preferenceList.getEntries()[index]);
        }

        // Returning true lets the framework save the new value; returning false would drop it.
        return true;
	}

	/**
	 * Refreshes the password summary on every resume, which picks up a password set on another
	 * screen after onCreate.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if(Preferences.getPassword(context) == null)
		{
			password.setSummary(R.string.password_set_false);
		}
		else
		{
			password.setSummary(R.string.password_set_true);
		}
	}

	/**
	 * Handles three results: a ringtone pick under code 5, a return from the app settings screen,
	 * and the create-document picker for backups.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// A picked ringtone URI is logged, kept in tone and stored as a string under the
		// remind-sound key.
		if (resultCode == RESULT_OK && requestCode == 5)
		{
			// the returned Uri from the ringtone picker
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if(uri != null)
			{
				Log.i("Tag", uri.toString());
				tone = uri;

				// save Uri to Shared Preferences
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString(context.getResources().getString(R.string.preference_remind_sound), uri.toString());
				editor.commit();

				//get the ringtone's title
				try
				{
					// Looking up the ringtone title can throw, and the catch then leaves the
					// summary as it was; the stored URI is kept either way.
					Ringtone ringtone = RingtoneManager.getRingtone(this, tone);
			        String title = ringtone.getTitle(this);
			        reminderSound.setSummary(title);
				}
				catch(Exception e)
				{
					//do nothing
				}
			}
		}

		else if(requestCode == REQUEST_PERMISSION_SETTING)
		{
			// The user may come back from settings without granting anything, so the permission is
			// checked again and the backup goes on only if it is granted.
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
			{
				//Got Permission
				proceedAfterPermission();
			}
		}

		else if (requestCode == REQUEST_PERMISSION_FILE_BACKUP_CREATE)
		{
			// A cancelled picker returns a code other than RESULT_OK, and then no file is written.
			if (resultCode == RESULT_OK)
			{
				if (data.getData() != null)
				{
					createBackup(data.getData());
				}
			}
		}
	}
	/**
	 * Records whether storage permission has been asked for before; CheckPermissionsForOldVersions
	 * uses it to send the user to app settings on a later try.
	 */
	public static boolean getWritePermission(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(R.string.preference_write_perms);
		return sharedPref.getBoolean(key, false);
	}
	public static void saveWritePermission(Context context, boolean value)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(context.getResources().getString(R.string.preference_write_perms), value);
		editor.commit();
	}
	
	/**
	 * Entry point for backup. On API 30 and up it skips the storage permission and goes to the
	 * document picker; below that it exports directly if write permission is held, or asks for it
	 * first.
	 */
	private void CheckPermissions(){

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
			proceedAfterPermission();
		}else {
			if (isPermissionGranted()) {

				proceedAfterPermission();

			} else{

				requestPermission();
			}
		}

	}


	 /**
	  * Checks the current grant state of WRITE_EXTERNAL_STORAGE only; it asks for nothing.
	  */
	 private boolean isPermissionGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
	
    private void requestPermission() {
  
		 CheckPermissionsForOldVersions();
    }
	/**
	 * Chooses how to obtain storage permission below API 30. Before API 23 permissions are granted
	 * at install time, so it exports straight away.
	 */
	void CheckPermissionsForOldVersions()
	{
		try
		{
			//check if permissions granted or not
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				// If the system says a rationale should be shown, the dialog explains and
				// re-requests; if it has been asked before without that signal, the dialog points
				// to app settings instead; on the first attempt the system prompt appears
				// directly.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					showPermissionsDialog(true);
				}
				//Asked before without rationale: point the user to the app settings
				else if (getWritePermission(context) == true)
				{
					showPermissionsDialog(false);
				}
				else//ask for permission
				{
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
				}
				// Set after every path in this branch, so the next attempt without a rationale
				// goes through the settings dialog and not the system prompt.
				saveWritePermission(context, true);
			}
			else//We have permission so proceed..
			{
				proceedAfterPermission();
			}
		}
		catch (Exception e)
		{
			// Any exception in this flow is shown to the user as a toast of its message.
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * is_add_rationale picks what Grant does: true asks the system again, false opens this app's
	 * settings page and waits for REQUEST_PERMISSION_SETTING.
	 */
	void showPermissionsDialog(final boolean is_add_rationale)
	{
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);

		Resources res = context.getResources();

		TextView tvheading = (TextView) dialog.findViewById(R.id.title);
		TextView tvmessage = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
		final Button btnYes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
		final Button btnNo = (Button) dialog.findViewById(R.id.bmessageDialogNo);

		tvheading.setText(R.string.perms_title);
		tvmessage.setText(res.getString(R.string.perms_content));
		btnYes.setText(res.getString(R.string.grant));
		btnNo.setText(res.getString(R.string.cancel));

		btnYes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				dialog.dismiss();

				if (is_add_rationale)
				{
					/* Ask again */
					ActivityCompat.requestPermissions(Preferences.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
				}
				else
				{
					/* Take to App Settings */
					Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					// The "package" scheme with this package name makes the settings intent open
					// this app's details page.
					Uri uriTofile = Uri.fromParts("package", getPackageName(), null);
					i.setData(uriTofile);
					startActivityForResult(i, REQUEST_PERMISSION_SETTING);
					Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
				}
			}
		});

		btnNo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

		dialog.show();
	}
	/**
	 * The last step before writing a backup: on API 30 and up it opens the create-document picker,
	 * and below that DBExportImport.exportDb writes the export.
	 */
	private void proceedAfterPermission() {

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			backupFileRequest();
		}
		else
		DBExportImport.exportDb(context);
	}
	/**
	 * Resolves the runtime storage request: a grant continues the backup, a denial that still
	 * allows a rationale shows the explaining dialog again, and any other denial ends with a
	 * toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT)
		{
			// An empty grantResults array, as when the request is interrupted, counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				proceedAfterPermission();
			}
			else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showPermissionsDialog(true);
			}
			else
			{
				Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
			}
		}
	}

    /**
     * Asks the system picker for a new document to hold the backup, so no storage permission is
     * needed on newer releases.
     */
    private void backupFileRequest(){
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType("application/x-sqlite3");
        // Suggested file name and SQLite MIME type for the new document; the user can change the
        // name in the picker.
        intent.putExtra(Intent.EXTRA_TITLE, "Bill Reminder Free.db");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Optionally, specify a URI for the directory that should be opened in
            // the system file picker before your app creates the document.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/Documents"));
        }

        // The chosen URI comes back in onActivityResult under
        // REQUEST_PERMISSION_FILE_BACKUP_CREATE and is passed to createBackup.
        startActivityForResult(intent, REQUEST_PERMISSION_FILE_BACKUP_CREATE);
    }

    /**
     * Copies the app's database file byte for byte into the document the user created.
     */
    private void createBackup(Uri uri){

        // "w" opens the chosen document for writing. If the resolver returns null, nothing is
        // copied and no message is shown. The descriptor is closed on every path.
	    try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w")) {
            if (pfd != null){

                // The source is the database file path held by DBExportImport.
                File data_directory_db_file = DBExportImport.DATA_DIRECTORY_DATABASE;

                FileOutputStream file_out_stream=new FileOutputStream(pfd.getFileDescriptor());
                FileInputStream src_file_stream= new FileInputStream(data_directory_db_file);
                FileChannel src_file_channel=src_file_stream.getChannel();
                FileChannel dst_file_channel=file_out_stream.getChannel();

                try {
                    // Copies from position 0 for the source's full size in one transferTo call;
                    // both channels are closed in the finally block, even when the copy throws.
                    src_file_channel.transferTo(0, src_file_channel.size(), dst_file_channel);
                } catch (IOException e) {
                    throw e;
                } finally {
                    if (src_file_channel != null) {
                        src_file_channel.close();
                    }
                    if (dst_file_channel != null) {
                        dst_file_channel.close();
                    }
                }
                file_out_stream.close();

                // The success toast is shown only after the copy and the stream close finish
                // without an IOException.
                Toast.makeText(context, R.string.backup_success, Toast.LENGTH_LONG).show();
            }
        }catch (IOException e){
	        e.printStackTrace();
	        // Any IOException, from opening the descriptor or from the copy, ends here with the
	        // error toast.
	        Toast.makeText(context, R.string.backup_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a picker for any file type to choose a backup to restore; its result is tagged with
     * REQUEST_PERMISSION_FILE_RESTORE_READ.
     */
    void restoreBackupFileRequest(){

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Optionally, specify a URI for the directory that should be opened in
            // the system file picker.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/Documents"));
        }

        startActivityForResult(intent, REQUEST_PERMISSION_FILE_RESTORE_READ);
    }

    /**
     * Copies the chosen backup into the app data database file and then has DBExportImport restore
     * from that copy. Returns true only when both steps finish without an IOException.
     */
    boolean saveFileToAppDataDirectoryAndRestoreBackupFile(Uri uri){
        boolean restored_ok= false;

        try{
            ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
            if (pfd != null){
                FileInputStream src_file_stream= new FileInputStream(pfd.getFileDescriptor());

                File app_data_directory_db_file= DBExportImport.getAppDataDirectoryDBFile(context);

                // Creates the target file when it does not yet exist, so the stream below has a
                // file to open.
                if (!app_data_directory_db_file.exists()){
                    app_data_directory_db_file.createNewFile();
                }

                // Opening the output stream truncates any earlier copy, so the file ends up
                // holding only the chosen backup.
                FileOutputStream file_out_stream=new FileOutputStream(app_data_directory_db_file);
                FileChannel src_file_channel=src_file_stream.getChannel();
                FileChannel dst_file_channel=file_out_stream.getChannel();

                try {
                    src_file_channel.transferTo(0, src_file_channel.size(), dst_file_channel);
                } catch (IOException e) {
                    throw e;
                } finally {
                    if (src_file_channel != null) {
                        src_file_channel.close();
                    }
                    if (dst_file_channel != null) {
                        dst_file_channel.close();
                    }
                }
                file_out_stream.close();
                src_file_stream.close();
                pfd.close();

                // The restore runs only after every stream and the descriptor are closed, so it
                // reads a complete copy.
                DBExportImport.restoreDBFromAppDataDirectory(app_data_directory_db_file, context);
                restored_ok= true;
            }else{
                Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
            }
        }catch (IOException e){
            // An IOException from opening, copying or restoring yields false; the toast above
            // covers only a null descriptor.
            restored_ok= false;
            e.printStackTrace();
        }

        return restored_ok;
    }
}
