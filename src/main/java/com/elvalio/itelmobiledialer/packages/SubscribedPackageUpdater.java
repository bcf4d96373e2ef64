/*
 * Copies the first entry of the shared static subscribedPackages list into the fragment's
 * selectedPackage and the subscribed adapter, then fills the subscribed-package views from it. If
 * a selection exists, it sets the subscription fields and text views and hides the minutes and
 * unsubscribe views. Otherwise it shows the not-subscribed text and hides the bundle background.
 */
package com.elvalio.itelmobiledialer.packages;

import android.util.Log;
import android.view.View;

/**
 * Fills the subscribed-package views from the shared subscribedPackages list, or shows the
 * not-subscribed state.
 */
final class SubscribedPackageUpdater implements Runnable {

    final PackageFragment owner;

    SubscribedPackageUpdater(PackageFragment fragment) {
        this.owner = fragment;
    }

    public final void run() {
        try {
            if (PackageFragment.subscribedPackages != null && PackageFragment.subscribedPackages.size() > 0) {
                // Only index 0 is used; when the list is null or empty, selectedPackage keeps
                // whatever value it already had, so the views may still be filled from an earlier
                // selection.
                owner.selectedPackage = PackageFragment.subscribedPackages.get(0);
            }
            if (PackageFragment.subscribedPackages != null && PackageFragment.subscribedPackages.size() > 0) {
                Log.e("masud", "initSubscribedPackageInfo ");
                owner.subscribedAdapter.setItems(PackageFragment.subscribedPackages);
            }
            if (owner.selectedPackage != null) {
                Log.i("BundleManager", "PackageFragment got Subscribed Package");
                owner.alreadySubscribed = true;
                try {
                    // A missing or non-numeric autoRenew value falls back to 0.
                    owner.autoRenewStatus = Integer.parseInt(owner.selectedPackage.autoRenew);
                } catch (Exception e) {
                    owner.autoRenewStatus = 0;
                }
                owner.subscribedPackageId = owner.selectedPackage.packageId;
                owner.notSubscribedText.setVisibility(View.GONE);
                owner.bundleBackground.setVisibility(View.VISIBLE);
                if (owner.selectedPackage.packageName != null) {
                    // A name such as "Gold:30 days:0.05" splits into detailsText "Gold", validity
                    // "30 days" and rates "0.05"; with fewer parts, the missing fields are left
                    // unchanged.
                    String[] pkgInfo = owner.selectedPackage.packageName.split(":");
                    owner.radioButton.setChecked(true);
                    owner.detailsText.setText(pkgInfo[0]);
                    // A non-empty availableMins takes priority over the second name part, and the
                    // validity text shows the value parseMinutes returns for it.
                    if (owner.selectedPackage.availableMins.length() > 0) {
                        owner.validityText.setText("" + PackageFragment.parseMinutes(owner.selectedPackage.availableMins));
                    } else if (pkgInfo.length > 1) {
                        owner.validityText.setText(pkgInfo[1]);
                    }
                    if (pkgInfo.length > 2) {
                        owner.ratesText.setText(pkgInfo[2]);
                    }
                }
                if (owner.selectedPackage.packageValue != null) {
                    System.out.println("inside packageSelectionObject.getPacakgeValue() != null");
                    System.out.println("currencySymbol = " + owner.currencySymbol);
                    // The currency symbol is put in front with no separator, so "$" and "9.99"
                    // display as "$9.99" in both the price and name-price views.
                    owner.priceText.setText(owner.currencySymbol + owner.selectedPackage.packageValue);
                    owner.namePriceText.setText(owner.currencySymbol + owner.selectedPackage.packageValue);
                }
                owner.availableMinsText.setVisibility(View.GONE);
                owner.unsubscribeText.setVisibility(View.GONE);
                return;
            }
            owner.notSubscribedText.setVisibility(View.VISIBLE);
            owner.bundleBackground.setVisibility(View.GONE);
            owner.availableMinsText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
