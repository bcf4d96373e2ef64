/*
 * Title-less host activity whose only job is to place the PackageFragment instance into the
 * pack_container view. requestWindowFeature has to run before setContentView, and the container
 * must exist in the layout before the replace transaction is committed.
 */
package com.elvalio.itelmobiledialer.packages;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.km_virtual_sim.dialer_43597.R;

public class FragPack extends FragmentActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_frag_pack);
		
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.pack_container, PackageFragment.getInstance());
        transaction.commit();
	}

}
