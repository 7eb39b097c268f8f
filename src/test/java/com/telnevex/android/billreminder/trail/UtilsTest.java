/*
 * Checks the date and currency formatting in Preferences against settings written straight into
 * the default shared preferences. Months are passed 1-based, so 12 means December.
 */
package com.telnevex.android.billreminder.trail;

import static org.junit.Assert.*;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Stores a string setting under the key named by a string resource; commit() makes it visible
	 * to the next read.
	 */
	private void set(int key, String value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), value).commit();
	}

	@Test
	public void everyDateFormatSettingGivesTheDateItsEntryShows() {
		assertEquals("25 Dec 2024", Preferences.getFormattedDate(app, 2024, 12, 25));
		String[] shown = app.getResources().getStringArray(R.array.date_format_entries);
		String[] ids = app.getResources().getStringArray(R.array.date_format_values);
		// Each date format value must give exactly the sample shown by the entry at the same
		// index.
		for (int i = 0; i < ids.length; i++) {
			set(R.string.preference_date_format, ids[i]);
			assertEquals(shown[i], Preferences.getFormattedDate(app, 2024, 12, 25));
		}
		// Uses the format the loop left in place, the array's last value.
		assertEquals("Jan 1 2025", Preferences.getFormattedDate(app, 2025, 1, 1));
		set(R.string.preference_date_format, "9");
		assertEquals("3 - 4 - 2025", Preferences.getFormattedDate(app, 2025, 4, 3));
	}

	@Test
	public void currencySymbolComesFromTheCodeInBrackets() {
		assertEquals("$", Preferences.getCurrencySymbol(app));
		// Thousands are grouped and the trailing zero of the fraction is dropped.
		assertEquals("$ 1,234,567.5", Preferences.getFormattedCurrency(app, "1234567.50"));
		set(R.string.preference_currency, "British Pound [GBP]");
		assertEquals("£", Preferences.getCurrencySymbol(app));
		set(R.string.preference_currency, "Euro [EUR]");
		assertEquals("€ 12.5", Preferences.getFormattedCurrency(app, "12.5"));
		set(R.string.preference_currency, "Nowhere [XYZ1]");
		// An unrecognised code in brackets falls back to "$".
		assertEquals("$", Preferences.getCurrencySymbol(app));
	}
}
