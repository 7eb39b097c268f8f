/*
 * Launches the app through Main and inspects whichever screen Main hands off to. launch() may
 * store the view preference first, then builds Main, takes the intent it started and builds that
 * activity with it. start() prints the visible texts and, with no preference given, checks the
 * calendar screen and its month header.
 */
package com.telnevex.android.billreminder.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does: builds Main, then the screen Main opened. The README's
 * start command runs start(), which prints that screen and its texts; -Dview=2 or 3 sets the
 * "default view" setting first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static Activity launch(String view) {
		if (view != null) {
			android.content.Context context = RuntimeEnvironment.getApplication();
			// commit() writes synchronously, so the setting is in place before Main reads it.
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString(context.getString(R.string.preference_view), view).commit();
		}
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Main only forwards, so it must be finishing once it has started the chosen screen.
		assertTrue(main.isFinishing());
		return Robolectric.buildActivity(intentClass(next), next).setup().get();
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> intentClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// An unknown class name fails the test rather than escaping as a checked exception.
			throw new AssertionError(e);
		}
	}

	@Test
	public void start() {
		Activity screen = launch(System.getProperty("view"));
		StringBuilder texts = new StringBuilder();
		collectTexts(screen.getWindow().getDecorView(), texts);
		System.out.println("Opened " + screen.getClass().getSimpleName() + ":" + texts);
		if (System.getProperty("view") == null) {
			// Full month name in the JVM default locale; the header text must contain it.
			String month = new SimpleDateFormat("MMMM").format(new Date());
			assertTrue(screen instanceof CalendarStyle);
			assertTrue(((TextView) screen.findViewById(R.id.currentMonth)).getText().toString().contains(month));
		}
	}

	@Test
	public void theViewSettingChoosesTheScreen() {
		assertEquals(ListStyle.class, launch("2").getClass());
		assertEquals(Overview.class, launch("3").getClass());
	}

	static void collectTexts(View view, StringBuilder out) {
		// An invisible or gone view hides its whole subtree, so none of its children are visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Each non-empty text goes on its own indented line, in tree order.
			out.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), out);
			}
		}
	}
}
