/*
 * Keeps one instance per caller context. While started, each instance registers one receiver on
 * the application context and passes every state broadcast to its listeners. Callers add
 * listeners, call start, and later call stop or unInstance.
 */
package com.brimetia.iosmodule.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brimetia.iosmodule.IBlueToothStateListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Follows the BluetoothAdapter state broadcasts and hands each state (BluetoothAdapter.STATE_*)
 * to the listeners. One instance per context, so one user stopping does not stop another;
 * unInstance drops that context's instance.
 */
public class BlueToothUtils {
    /**
     * Keyed by the context passed in, so getInstance and unInstance must get the same object to
     * reach the same entry.
     */
    private static final HashMap<Context, BlueToothUtils> sInstances = new HashMap<Context, BlueToothUtils>();

    private final Context mContext;
    private final ArrayList<IBlueToothStateListener> mListeners = new ArrayList<IBlueToothStateListener>();
    private boolean mStarted = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the state extra is reported as off.
            notifyState(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        }
    };

    private BlueToothUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized BlueToothUtils getInstance(Context context) {
        BlueToothUtils instance = sInstances.get(context);
        if (instance == null) {
            instance = new BlueToothUtils(context);
            sInstances.put(context, instance);
        }
        return instance;
    }

    public static synchronized void unInstance(Context context) {
        BlueToothUtils instance = sInstances.remove(context);
        if (instance != null) {
            instance.stop();
        }
    }

    public void addBlueToothStateListener(IBlueToothStateListener listener) {
        // Null and duplicate listeners are ignored, so each listener hears each state once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /** Registers for state changes and reports the adapter's current state at once. */
    public void start() {
        // The flag makes repeated start calls register only once, and lets stop unregister only
        // what was registered, because unregistering an unknown receiver throws.
        if (!mStarted) {
            mStarted = true;
            mContext.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                // The current state is reported at once so listeners don't wait for the next
                // change; a device with no adapter gets no first report.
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
        // Iterates over a copy so a listener can add listeners during the callback.
        for (IBlueToothStateListener listener : new ArrayList<IBlueToothStateListener>(mListeners)) {
            listener.onBlueToothStateChanged(state);
        }
    }
}
