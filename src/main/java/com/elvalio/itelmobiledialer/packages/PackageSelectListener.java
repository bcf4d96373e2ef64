/*
 * Click handler for a row in the available-package list. It reaches the owning fragment through
 * the row holder's adapter and passes that fragment, together with the row's
 * PackageSelectionObject, to PackageFragment.showPackageDetails.
 */
package com.elvalio.itelmobiledialer.packages;

import android.view.View;

import com.elvalio.itelmobiledialer.packages.PackageFragment.AvailablePackageAdapter.AvailablePackageViewHolder;

final class PackageSelectListener implements View.OnClickListener {
	final AvailablePackageViewHolder rowHolder;
	final PackageSelectionObject packageSelection;

	PackageSelectListener(AvailablePackageViewHolder rowHolder,
			PackageSelectionObject packageSelection) {
		this.rowHolder = rowHolder;
		this.packageSelection = packageSelection;
	}

	@Override
	public void onClick(View v) {
		PackageFragment.showPackageDetails(rowHolder.adapter.fragment, packageSelection);
	}
}
