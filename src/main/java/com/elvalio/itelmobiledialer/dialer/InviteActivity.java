/*
 * Shows the invite screen and passes this activity to the listener objects for the SMS, email and
 * back buttons. It also offers a static check for whether a package is installed, and sendSms,
 * which opens an SMS composer filled with a number and a message.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.km_virtual_sim.dialer_43597.R;

public class InviteActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);

		// sms
		findViewById(R.id.invite_by_sms).setOnClickListener(new InviteSmsClickListener(this));

		// email
		findViewById(R.id.invite_by_email).setOnClickListener(new InviteEmailClickListener(this));

		//back
		findViewById(R.id.back).setOnClickListener(new InviteBackClickListener(this));
		
	}

	public static boolean isPackageInstalled(String packagename, PackageManager pm)
	{
		try
		{
			// Flags 0 asks only for basic info; an absent package throws NameNotFoundException,
			// which gives false.
			pm.getPackageInfo(packagename, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	void sendSms(String number, String message)
	{
		try
		{
			// ACTION_SENDTO with an smsto: URI targets SMS apps; the number and body are also
			// given as extras. Any failure, such as no app to handle it, is printed and then
			// ignored.
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.putExtra("address", number);
			intent.putExtra("sms_body", message);
			intent.setData(Uri.parse("smsto:" + number));
			startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
