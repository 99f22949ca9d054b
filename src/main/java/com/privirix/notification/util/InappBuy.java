/*
 * Tracks whether the pro item is owned, with one instance per process built on the application
 * context. Setup and the inventory query run asynchronously one after the other, and the answer
 * passes through finished, which stores it and tells the finished listener. A purchase started
 * from an activity reports to the buy listener and can only raise the stored status to true; only
 * a later query result can lower it. dispose releases the helper, after which isActive reads false
 * until the next onInAppBilling.
 */
package com.privirix.notification.util;

import android.app.Activity;
import android.content.Context;

import com.android.common.inbuymodule.bill.IabHelper;

import java.util.List;

/**
 * The pro purchase state, as the billing helper reports it. onInAppBilling asks whether the pro
 * item is owned; the finished listener hears the answer and getStatus keeps it. The outcome of a
 * purchase flow goes to the buy listener.
 */
public class InappBuy {
    public interface OnQueryFinishedListener {
        void onFinished(boolean v);
    }

    static final String SKU_PRO = "pro_version";
    static final int RC_REQUEST = 10001;

    private static InappBuy sInstance = null;

    private final Context mContext;
    private IabHelper mHelper = null;
    private boolean mStatus = false;
    private OnQueryFinishedListener mFinishedListener = null;
    private OnQueryFinishedListener mBuyListener = null;

    private InappBuy(Context context) {
        // The application context is kept so that the long-lived singleton does not hold on to an
        // activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized InappBuy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InappBuy(context);
        }
        return sInstance;
    }

    /** True while the billing helper is set up. */
    public boolean isActive() {
        return mHelper != null;
    }

    public void setFinishedListener(OnQueryFinishedListener listener) {
        mFinishedListener = listener;
    }

    public void setBuyListener(OnQueryFinishedListener listener) {
        mBuyListener = listener;
    }

    public boolean getStatus() {
        return mStatus;
    }

    public IabHelper getHelper() {
        return mHelper;
    }

    public void onInAppBilling() {
        mHelper = new IabHelper(mContext);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(boolean success) {
                // mHelper can already be null here if dispose ran before setup finished; the
                // answer is then reported as not owned instead of querying.
                if (!success || mHelper == null) {
                    finished(false);
                    return;
                }
                mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(boolean success, List<String> ownedSkus) {
                        // The && means ownedSkus is only read when the query succeeded; a failed
                        // query reports false.
                        finished(success && ownedSkus.contains(SKU_PRO));
                    }
                });
            }
        });
    }

    private void finished(boolean owned) {
        mStatus = owned;
        if (mFinishedListener != null) {
            mFinishedListener.onFinished(owned);
        }
    }

    public void onUpgradeAppButtonClicked(Activity activity) {
        if (mHelper == null) {
            onInAppBilling();
        }
        mHelper.launchPurchaseFlow(activity, SKU_PRO, RC_REQUEST,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(boolean success, String sku) {
                        // A success reported for another sku is not counted as buying pro.
                        boolean bought = success && SKU_PRO.equals(sku);
                        if (bought) {
                            // A failed purchase leaves mStatus as it was rather than clearing it.
                            mStatus = true;
                        }
                        if (mBuyListener != null) {
                            mBuyListener.onFinished(bought);
                        }
                    }
                });
    }

    public void dispose() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }
}
