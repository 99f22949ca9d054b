// Stand-in for the in-app billing helper; Google Play billing cannot be had here. It always
// answers unpaid: setup succeeds, no purchase is ever owned and every purchase flow fails.
package com.android.common.inbuymodule.bill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(boolean success);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(boolean success, List<String> ownedSkus);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(boolean success, String sku);
    }

    private boolean mSetupDone = false;

    public IabHelper(Context context) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        mSetupDone = true;
        listener.onIabSetupFinished(true);
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(mSetupDone, Collections.<String>emptyList());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(false, sku);
    }

    /** No purchase flow is ever left waiting for a result, so nothing is handled here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        mSetupDone = false;
    }
}
