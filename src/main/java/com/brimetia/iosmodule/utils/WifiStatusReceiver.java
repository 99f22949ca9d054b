/*
 * One shared receiver: startListening counts users and registers once on the application context,
 * and stopListening counts down and unregisters at zero. Each broadcast, and each start, runs
 * report, which reads the active network and calls both listener methods.
 */
package com.brimetia.iosmodule.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brimetia.iosmodule.OnWifiStatusChangedListener;

import java.util.ArrayList;

/**
 * Turns connectivity broadcasts into onStatusChanged (the NetworkInfo.State ordinal of the active
 * network, or DISCONNECTED) and onConnected (true while that network is Wi-Fi and connected).
 * It stays registered while any startListening is not yet matched by a stopListening.
 */
public class WifiStatusReceiver extends BroadcastReceiver {
    private static WifiStatusReceiver sInstance = null;

    private final ArrayList<OnWifiStatusChangedListener> mListeners = new ArrayList<OnWifiStatusChangedListener>();
    private Context mContext = null;
    /**
     * Number of startListening calls not yet matched by a stopListening; two starts and one stop
     * leave it registered, and a second stop unregisters it.
     */
    private int mUsers = 0;

    public static synchronized WifiStatusReceiver instance() {
        if (sInstance == null) {
            sInstance = new WifiStatusReceiver();
        }
        return sInstance;
    }

    public void addWifiStatusChangedListener(OnWifiStatusChangedListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /** Registers for connectivity changes and reports the current state at once. */
    public void startListening(Context context) {
        mUsers++;
        if (mContext == null) {
            // A null mContext marks the receiver as unregistered; contexts from later callers are
            // only counted.
            mContext = context.getApplicationContext();
            mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // Every start reports, so existing listeners hear the state again as well.
        report(mContext);
    }

    public void stopListening() {
        // Held at zero or above, so an extra stop does nothing.
        mUsers = Math.max(0, mUsers - 1);
        if (mUsers == 0 && mContext != null) {
            mContext.unregisterReceiver(this);
            mContext = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        report(context);
    }

    private void report(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service, or no active network, counts as DISCONNECTED.
        NetworkInfo.State state = info == null ? NetworkInfo.State.DISCONNECTED : info.getState();
        boolean wifi = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        // Iterates over a copy so listeners can add others while being called.
        for (OnWifiStatusChangedListener listener : new ArrayList<OnWifiStatusChangedListener>(mListeners)) {
            // Listeners get the enum's ordinal, not the State itself.
            listener.onStatusChanged(state.ordinal());
            listener.onConnected(wifi);
        }
    }
}
