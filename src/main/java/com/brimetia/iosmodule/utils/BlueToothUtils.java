package com.brimetia.iosmodule.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brimetia.iosmodule.IBlueToothStateListener;

import java.util.ArrayList;

/**
 * Follows the BluetoothAdapter state broadcasts and hands each state (BluetoothAdapter.STATE_*)
 * to the listeners. One instance per process; unInstance drops it.
 */
public class BlueToothUtils {
    private static BlueToothUtils sInstance = null;

    private final Context mContext;
    private final ArrayList<IBlueToothStateListener> mListeners = new ArrayList<IBlueToothStateListener>();
    private boolean mStarted = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyState(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        }
    };

    private BlueToothUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized BlueToothUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BlueToothUtils(context);
        }
        return sInstance;
    }

    public static synchronized void unInstance(Context context) {
        if (sInstance != null) {
            sInstance.stop();
            sInstance = null;
        }
    }

    public void addBlueToothStateListener(IBlueToothStateListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /** Registers for state changes and reports the adapter's current state at once. */
    public void start() {
        if (!mStarted) {
            mStarted = true;
            mContext.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                notifyState(adapter.getState());
            }
        }
    }

    public void stop() {
        if (mStarted) {
            mStarted = false;
            mContext.unregisterReceiver(mReceiver);
        }
    }

    private void notifyState(int state) {
        for (IBlueToothStateListener listener : new ArrayList<IBlueToothStateListener>(mListeners)) {
            listener.onBlueToothStateChanged(state);
        }
    }
}
