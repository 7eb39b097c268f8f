/*
 * Sets, changes or removes the app password, choosing the mode from whether Preferences already
 * holds one. With no stored password, the old-password row is hidden and save goes straight to
 * savePassword. With one stored, save first checks the old password in updatePassword, and the
 * cancel button becomes a remove action that clears both password and hint. Any existing hint is
 * loaded into the hint field when the screen opens.
 */
package com.telnevex.android.billreminder.trail.add;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevex.android.billreminder.trail.Preferences;
import com.telnevex.android.billreminder.trail.R;

public class AddPassword extends Activity
{
	TableRow oldPasswordRow;
	EditText oldPassword;
	EditText newPassword;
	EditText newPasswordAgain;
	EditText hint;

	Button save, cancel;
	private Resources resources;

	/**
	 * Fixed once in onCreate from the stored password; it decides both the button labels and what
	 * each button does.
	 */
	boolean isPasswordProtected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_password);

		resources = this.getResources();
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.password);

		Button addButton = (Button) findViewById(R.id.add);
		addButton.setVisibility(View.GONE);

		Button backButton = (Button) findViewById(R.id.style);

		if (Preferences.getIsShownBackButton(getBaseContext()))
		{
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		} else
		{
			backButton.setVisibility(View.GONE);
		}

		oldPasswordRow = (TableRow) findViewById(R.id.old_password_row);
		oldPassword = (EditText) findViewById(R.id.old_password);
		newPassword = (EditText) findViewById(R.id.new_password);
		newPasswordAgain = (EditText) findViewById(R.id.new_password_again);
		hint = (EditText) findViewById(R.id.hint);

		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);

		String pass = Preferences.getPassword(getBaseContext());
		// A null stored password means none is set; any non-null value, even an empty one, counts
		// as protected.
		if (pass == null)
		{
			isPasswordProtected = false;
		} else
		{
			isPasswordProtected = true;
		}

		// Without an existing password there is no old password to enter, so hide that row
		if (isPasswordProtected)
		{
			// In protected mode the cancel button is relabelled and removes the password instead
			// of closing the screen.
			save.setText(R.string.change_password);
			cancel.setText(R.string.remove_password);
		} else
		{
			oldPasswordRow.setVisibility(View.GONE);
			save.setText(R.string.set_password);
			cancel.setText(R.string.cancel);
		}

		save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isPasswordProtected)
				{
					updatePassword();
				} else
				{
					savePassword();
				}
			}

		});

		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the unprotected mode lets this button simply close the screen.
				if (isPasswordProtected)
				{
					removePassword();
				} else
				{
					finish();
				}
			}

		});

		// Prefills the hint so changing the password keeps the old hint unless the user edits it.
		String passHint = Preferences.getPasswordHint(getBaseContext());
		if (passHint != null)
		{
			hint.setText(passHint);
		}
	}

	protected void savePassword()
	{
		String tmpnewpass = newPassword.getText().toString();
		String tmpnewpassagain = newPasswordAgain.getText().toString();

		if (tmpnewpass.length() == 0)
		{
			Toast.makeText(getBaseContext(), resources.getString(R.string.empty_newpassword), Toast.LENGTH_LONG).show();
			return;
		}

		// Length counts characters, so "abcd" (4) is rejected while "abcde" (5) passes.
		if (tmpnewpass.length() < 5)
		{
			Toast.makeText(getBaseContext(), resources.getString(R.string.newpassword_length), Toast.LENGTH_LONG).show();
			return;
		}

		// Compared exactly, with no trimming, so a trailing space makes the two entries differ.
		if (!tmpnewpass.equals(tmpnewpassagain))
		{
			Toast.makeText(getBaseContext(), resources.getString(R.string.newpassword_match), Toast.LENGTH_LONG).show();
			return;
		}

		String newhint = hint.getText().toString();

		// The password and hint are written together; the hint may be empty.
		Preferences.savePassword(getBaseContext(), tmpnewpass);
		Preferences.savePasswordHint(getBaseContext(), newhint);

		Toast.makeText(getBaseContext(), resources.getString(R.string.newpassword_updated), Toast.LENGTH_LONG).show();
		finish();
	}

	protected void updatePassword()
	{
		String tmpoldpass = oldPassword.getText().toString();

		if (tmpoldpass.length() == 0)
		{
			Toast.makeText(getBaseContext(), resources.getString(R.string.empty_oldpassword), Toast.LENGTH_LONG).show();
			return;
		}

		String currentPassword = Preferences.getPassword(getBaseContext());
		// Only checks the old password; all the rules for the new password are applied again
		// inside savePassword, and nothing is saved if they fail.
		if (!currentPassword.equals(tmpoldpass))
		{
			Toast.makeText(getBaseContext(), resources.getString(R.string.incorrect_oldpassword), Toast.LENGTH_LONG).show();
			return;
		}
		savePassword();
	}

	protected void removePassword()
	{
		String tmpoldpass = oldPassword.getText().toString();

		if (tmpoldpass.length() == 0)
		{
			Toast.makeText(getBaseContext(), resources.getString(R.string.empty_oldpassword), Toast.LENGTH_LONG).show();
			return;
		}

		String currentPassword = Preferences.getPassword(getBaseContext());
		if (!currentPassword.equals(tmpoldpass))
		{
			Toast.makeText(getBaseContext(), resources.getString(R.string.incorrect_oldpassword), Toast.LENGTH_LONG).show();
			return;
		}

		// Saving null for both returns Preferences to the "no password" state that onCreate checks
		// for.
		Preferences.savePassword(getBaseContext(), null);
		Preferences.savePasswordHint(getBaseContext(), null);
		Toast.makeText(getBaseContext(), resources.getString(R.string.password_removed), Toast.LENGTH_LONG).show();
		finish();
	}
}
