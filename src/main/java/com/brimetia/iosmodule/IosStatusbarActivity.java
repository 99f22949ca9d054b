/*
 * Wires a StatusBar view to its event sources while the activity is in the foreground. onCreate
 * builds the StatusBarReceiver, and each onResume calls decideToShowStatusBar and starts the wifi
 * and Bluetooth sources. onPause stops them again, and onDestroy releases the Bluetooth helper.
 * Subclasses control this through isShowStatusBar and getStatusbar.
 */
package com.brimetia.iosmodule;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.brimetia.iosmodule.utils.BlueToothUtils;
import com.brimetia.iosmodule.utils.WifiStatusReceiver;

public class IosStatusbarActivity extends Activity {
    
    private StatusBarReceiver mStatusBarReceiver;
    
    /**
     * Result of the last preference read; onPause stops the receiver only when this was true,
     * which is when it was started.
     */
    private boolean mNeedStatusBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatusBarReceiver = new StatusBarReceiver(this);
    }

    protected boolean isShowStatusBar() {
        return true;
    }

    /**
     * Fallback used when the layout has no view with id statusbar; it returns null here.
     */
    protected StatusBar getStatusbar() {
        return null;
    }

    /**
     * When both the preference (default true) and isShowStatusBar allow it, the window goes
     * fullscreen and the bar is registered with all three sources; otherwise the bar is set to
     * GONE. onCreate must have run first, because this method uses mStatusBarReceiver.
     */
    public void decideToShowStatusBar() {
        mNeedStatusBar = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_show_statusbar", true);
        StatusBar statusbar = (StatusBar)findViewById(R.id.statusbar);
        int visibility = View.GONE;
        if (statusbar == null) {
            statusbar = getStatusbar();
        }

        if (mNeedStatusBar && isShowStatusBar()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
            visibility = View.VISIBLE;
            mStatusBarReceiver.setStatusBarListener(statusbar);
            WifiStatusReceiver.instance().addWifiStatusChangedListener(statusbar);
            BlueToothUtils.getInstance(this).addBlueToothStateListener(statusbar);
            mStatusBarReceiver.startListening();
        }
        if (statusbar != null) {
            statusbar.setVisibility(visibility);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isShowStatusBar()) {
            decideToShowStatusBar();
            WifiStatusReceiver.instance().startListening(this);
            BlueToothUtils.getInstance(this).start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isShowStatusBar()) {
            WifiStatusReceiver.instance().stopListening();
            BlueToothUtils.getInstance(this).stop();
            if (mNeedStatusBar) {
                mStatusBarReceiver.stopListening();
            }
        }
    }

    @Override
    protected void onDestroy() {
        BlueToothUtils.unInstance(this);
        super.onDestroy();
    }

}
