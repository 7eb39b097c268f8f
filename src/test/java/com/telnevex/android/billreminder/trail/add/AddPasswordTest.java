/*
 * Drives the password screen through Robolectric and checks what it stores and which toast it
 * shows. Each test opens a fresh activity with open, types into the three password fields with
 * fill, clicks save or cancel, and then compares the latest toast with a string resource. The
 * saved password and hint stay in Preferences between opens within a test, so the first test
 * relies on running its steps in order: set, then change, then remove.
 */
package com.telnevex.android.billreminder.trail.add;

import static org.junit.Assert.*;

import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telnevex.android.billreminder.trail.Preferences;
import com.telnevex.android.billreminder.trail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddPasswordTest {

	/**
	 * Application context used to resolve resource strings and to read the stored password and
	 * hint.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private AddPassword open() {
		// setup() takes the activity through its start-up lifecycle, so its views exist before
		// findViewById is called.
		return Robolectric.buildActivity(AddPassword.class).setup().get();
	}

	private void fill(AddPassword a, String old, String pass, String again) {
		((EditText) a.findViewById(R.id.old_password)).setText(old);
		((EditText) a.findViewById(R.id.new_password)).setText(pass);
		((EditText) a.findViewById(R.id.new_password_again)).setText(again);
	}

	private void toast(int msg) {
		// Only the most recent toast is read, so each check must follow the click that produced
		// it.
		assertEquals(app.getString(msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setChangeAndRemoveThePassword() {
		AddPassword a = open();
		// With no password saved, the old-password row is hidden and the save button reads "set
		// password".
		assertEquals(View.GONE, a.findViewById(R.id.old_password_row).getVisibility());
		assertEquals(app.getString(R.string.set_password), ((Button) a.findViewById(R.id.save)).getText().toString());
		fill(a, "", "secret1", "secret1");
		((EditText) a.findViewById(R.id.hint)).setText("pet");
		a.findViewById(R.id.save).performClick();
		toast(R.string.newpassword_updated);
		assertTrue(a.isFinishing());
		assertEquals("secret1", Preferences.getPassword(app));
		assertEquals("pet", Preferences.getPasswordHint(app));

		a = open();
		// Once a password is saved, reopening shows the old-password row and fills in the stored
		// hint.
		assertEquals(View.VISIBLE, a.findViewById(R.id.old_password_row).getVisibility());
		assertEquals("pet", ((EditText) a.findViewById(R.id.hint)).getText().toString());
		fill(a, "secret1", "newpass", "newpass");
		a.findViewById(R.id.save).performClick();
		toast(R.string.newpassword_updated);
		assertEquals("newpass", Preferences.getPassword(app));

		a = open();
		// With a password set, the cancel button becomes "remove password". Clicking it with the
		// correct old password clears both the password and the hint.
		assertEquals(app.getString(R.string.remove_password), ((Button) a.findViewById(R.id.cancel)).getText().toString());
		fill(a, "newpass", "", "");
		a.findViewById(R.id.cancel).performClick();
		toast(R.string.password_removed);
		assertTrue(a.isFinishing());
		assertNull(Preferences.getPassword(app));
		assertNull(Preferences.getPasswordHint(app));
	}

	@Test
	public void newPasswordMustBeLongEnoughAndMatch() {
		AddPassword a = open();
		// Validation is checked in order. An empty value gives the empty message. The 4-character
		// "abcd" gives the length message. The 5-character "abcde" passes the length check but
		// fails the match check against "abcdf", so 5 characters is long enough.
		fill(a, "", "", "");
		a.findViewById(R.id.save).performClick();
		toast(R.string.empty_newpassword);
		fill(a, "", "abcd", "abcd");
		a.findViewById(R.id.save).performClick();
		toast(R.string.newpassword_length);
		fill(a, "", "abcde", "abcdf");
		a.findViewById(R.id.save).performClick();
		toast(R.string.newpassword_match);
		assertNull(Preferences.getPassword(app));
		assertFalse(a.isFinishing());
	}

	@Test
	public void changeAndRemoveCheckTheOldPassword() {
		// The password is saved before the screen opens, so the screen starts in change mode.
		Preferences.savePassword(app, "secret1");
		AddPassword a = open();
		// Both buttons check the old password first: an empty one gives empty_oldpassword and a
		// wrong one gives incorrect_oldpassword. "other12" is a valid new password, so only
		// old-password errors can appear.
		for (int button : new int[] {R.id.save, R.id.cancel}) {
			fill(a, "", "other12", "other12");
			a.findViewById(button).performClick();
			toast(R.string.empty_oldpassword);
			fill(a, "wrong12", "other12", "other12");
			a.findViewById(button).performClick();
			toast(R.string.incorrect_oldpassword);
		}
		// Even with the correct old password, the 3-character "abc" is refused for length, and the
		// stored password stays "secret1".
		fill(a, "secret1", "abc", "abc");
		a.findViewById(R.id.save).performClick();
		toast(R.string.newpassword_length);
		assertEquals("secret1", Preferences.getPassword(app));
		assertFalse(a.isFinishing());
	}
}
