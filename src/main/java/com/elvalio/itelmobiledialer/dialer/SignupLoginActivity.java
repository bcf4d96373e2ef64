/*
 * Login form. onOk checks the network and the fields, stores the number and password in the
 * "MobileDialer" preferences and broadcasts a request to start registration. It shows a progress
 * dialog only while resumed. A LoginBroadcastReceiver built with this activity listens on the
 * dialpad filter from onCreate until onDestroy. dismissProgressDialog, finishWithSuccess and
 * exitApplication are package-private entry points for that receiver and the listeners. On pause,
 * stored credentials are blanked unless credentialsValid is true.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.km_virtual_sim.dialer_43597.R;
import com.elvalio.itelmobiledialer.util.NetworkUtil;

public class SignupLoginActivity extends Activity {

	private EditText numberField;
	private EditText passwordField;

	SharedPreferences preferences;
	ProgressDialog progressDialog;
	/**
	 * Starts true and is false only between onResume and onPause; it guards showing and dismissing
	 * the progress dialog.
	 */
	boolean paused = true;
	/**
	 * Decides whether onPause keeps or blanks the stored username and password; onCreate and onOk
	 * reset it to false.
	 */
	boolean credentialsValid = false;
	boolean registrationStarted = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		preferences = getApplicationContext().getSharedPreferences("MobileDialer",
				MODE_PRIVATE);

		numberField = ((EditText) findViewById(R.id.numberfield));
		passwordField = ((EditText) findViewById(R.id.password_field));

		credentialsValid = false;
		// receiver is already non-null here because field initializers run when the object is
		// built, before onCreate.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		findViewById(R.id.back_button).setOnClickListener(new LoginBackClickListener(this));
	}

	void openSignUp()
	{
		Intent intent = new Intent(this, SignUPMainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		paused = false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		paused = true;

		// If the user leaves before credentialsValid turns true, username and password become ""
		// while "phone" keeps the typed number.
		if (!credentialsValid)
		{
			Log.i("devuser-test", "make credentials empty");

			preferences.edit().putString("username", "").putString("password", "")
					.commit();
		}
		else
		{
			Log.i("devuser-test", "make credentials not empty");

		}
	}

	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void onOk(View view)
	{
		// The network is checked first, so an offline tap stores nothing.
		if (!NetworkUtil.isNetworkAvailable(this))
		{

			Toast.makeText(this, "No internet conntection", Toast.LENGTH_LONG).show();

			return;
		}

		String username = numberField.getText().toString();
		String password = passwordField.getText().toString();

		if (username.length() == 0 || password.length() == 0)
		{
			Toast.makeText(this, R.string.blank_user_pass_alert, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// The typed number is saved both as username and as phone; commit writes at once, before
		// the broadcast below.
		preferences.edit().putString("username", username).putString("password", password)
				.putString("phone", username).commit();

		registrationStarted = false;
		credentialsValid = false;

		sendRegistrationIntent(this);

		// If paused, no dialog is created, and dismissProgressDialog later finds null.
		if (!paused)
		{
			progressDialog = ProgressDialog.show(this, "",
					getString(R.string.please_wait), true);
		}
	}

	/**
	 * Synchronized on the class; it only sends an action with a "start_registration" key and reads
	 * no state.
	 */
	static synchronized void sendRegistrationIntent(Context context)
	{
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("start_registration", "");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	private BroadcastReceiver receiver = new LoginBroadcastReceiver(this);

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back goes to the signup screen and closes this one, instead of showing dialog 3.
			openSignUp();
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case 3:
		{
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
					.setMessage(R.string.exit_confirmation)
					.setTitle(R.string.exit_title)
					.setPositiveButton(R.string.yes_button,
							new LoginExitConfirmListener(this))
					.setNegativeButton(R.string.no_button, null).create();
			break;
		}
		}
		return dialog;
	}

	void dismissProgressDialog()
	{
		// While paused the dismissal is skipped and the reference is kept.
		if (progressDialog != null && !paused)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	void finishWithSuccess()
	{
		setResult(RESULT_OK);
		finish();
	}

	void exitApplication()
	{
		Intent intent = new Intent("splash_intent");
		intent.putExtra("exit", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}
}
