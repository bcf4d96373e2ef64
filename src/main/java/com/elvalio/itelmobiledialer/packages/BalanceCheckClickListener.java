package com.elvalio.itelmobiledialer.packages;

import android.util.Log;
import android.view.View;

import com.elvalio.itelmobiledialer.packages.PackageFragment.AvailablePackageAdapter.AvailablePackageViewHolder;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Activates a package only when the parsed balance covers its value, and shows the low balance
 * dialog otherwise.
 */
final class BalanceCheckClickListener implements View.OnClickListener {
	final AvailablePackageViewHolder rowHolder;
	final PackageSelectionObject packageSelection;
	final String[] pkgInfo;

	BalanceCheckClickListener(AvailablePackageViewHolder rowHolder,
			PackageSelectionObject packageSelection, String[] pkgInfo) {
		this.rowHolder = rowHolder;
		this.packageSelection = packageSelection;
		this.pkgInfo = pkgInfo;
	}

	@Override
	public void onClick(View v) {

		try {

			// Unchecks the row first, so it stays unchecked whichever dialog follows.
			rowHolder.radioButton.setChecked(false);

			double currentBalance = 0.0d;
			double totalPackageValue = 0.0d;

			// The value is parsed first: if it fails, both stay at 0 and 0 >= 0 passes the check,
			// while a balance that fails to parse stays at 0 and fails it for any priced package.
			try {
				totalPackageValue = Double
						.parseDouble(packageSelection.packageValue);
				currentBalance = Double.parseDouble(SIPProvider.balance);
				Log.i("balance-check", "[chk2] SIPProvider.currentBalance = "
						+ SIPProvider.balance);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Balance "5.00" against value "4.99" passes; "4.98" against "4.99" shows the low
			// balance dialog.
			if (currentBalance >= totalPackageValue) {
				if (!rowHolder.adapter.fragment.alreadySubscribed) {
					// A non-numeric package id throws here and ends in the outer catch, so nothing
					// is shown. pkgInfo must hold at least one element.
					rowHolder.adapter.fragment.showActivateConfirmation(
							Integer.parseInt(packageSelection.packageId),
							pkgInfo[0]);
				} else {
					rowHolder.adapter.fragment.showAlreadySubscribedDialog(
							Integer.parseInt(packageSelection.packageId));
				}
			} else {
				rowHolder.adapter.fragment.showLowBalanceDialog();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
