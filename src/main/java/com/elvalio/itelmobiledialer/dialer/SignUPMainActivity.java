/*
 * Entry screen with login and signup buttons, each handled by a listener that receives this
 * activity. The back key opens the exit dialog with id 3. That dialog's Yes button uses a listener
 * that is given this activity, and exitApplication sends a local "splash_intent" broadcast with an
 * "exit" extra, then finishes.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.km_virtual_sim.dialer_43597.R;

public class SignUPMainActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_signup_main);

		findViewById(R.id.login_button).setOnClickListener(new LoginButtonClickListener(this));
		findViewById(R.id.signup_button).setOnClickListener(new SignupButtonClickListener(this));
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// showDialog(3) leads to onCreateDialog's case 3.
			showDialog(3);
		}
		// Returns false for every key and never calls super.
		return false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(final int id)
	{
		// Any id other than 3 gives null.
		Dialog dialog = null;
		switch (id)
		{
		case 3:
		{
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
					.setMessage(R.string.exit_confirmation)
					.setTitle(R.string.exit_title)
					.setPositiveButton(R.string.yes_button,
							new SignupExitConfirmListener(this))
					.setNegativeButton(R.string.no_button, null).create();
			break;
		}
		}
		return dialog;
	}

	void exitApplication()
	{
		// The extra's value is empty; only the key's presence carries meaning. The broadcast goes
		// only through LocalBroadcastManager, so it stays inside this app.
		Intent intent = new Intent("splash_intent");
		intent.putExtra("exit", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}
}
