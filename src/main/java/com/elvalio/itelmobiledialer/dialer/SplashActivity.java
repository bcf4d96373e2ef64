package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.km_virtual_sim.dialer_43597.R;
import com.elvalio.itelmobiledialer.packages.FragPack;
import com.elvalio.itelmobiledialer.recharge.RechargeMainActivity;

/**
 * The launcher: while no number is saved it opens the sign-up screen; with one it asks for
 * registration each time it is shown, and opens the bundles, recharge and invite screens. The
 * sign-up and login screens' exit broadcast finishes it.
 */
public class SplashActivity extends Activity {

	private BroadcastReceiver receiver = new SplashExitReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// Registered in onCreate and removed in onDestroy, so the exit broadcast is heard even
		// while another screen covers this one.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("splash_intent"));

		findViewById(R.id.open_bundles).setOnClickListener(new ScreenOpenClickListener(this, FragPack.class));
		findViewById(R.id.open_recharge).setOnClickListener(new ScreenOpenClickListener(this, RechargeMainActivity.class));
		findViewById(R.id.open_invite).setOnClickListener(new ScreenOpenClickListener(this, InviteActivity.class));
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		SharedPreferences preferences = getApplicationContext().getSharedPreferences("MobileDialer",
				MODE_PRIVATE);
		// The login screen leaves the number saved only after a login succeeded.
		if (preferences.getString("username", "").length() == 0)
		{
			// onResume runs again on every return, so sign-up reopens each time the splash shows
			// with no saved number.
			startActivity(new Intent(this, SignUPMainActivity.class));
		}
		else
		{
			// The same request the login screen sends; registering sets the balance and currency.
			SignupLoginActivity.sendRegistrationIntent(this);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Without this the manager keeps the receiver, and through it this activity, after
		// destroy.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}
}
