/*
 * Base activity that, on each resume, reads a stored preference to decide whether to show a custom
 * status bar view. When the bar is wanted, it makes the window fullscreen and registers the view
 * as a listener on the status, wifi and Bluetooth sources. onResume always starts the wifi and
 * Bluetooth monitors, and onPause stops them. onDestroy releases the Bluetooth helper for this
 * context.
 */
package com.brimetia.iosmodule;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.brimetia.iosmodule.utils.BlueToothUtils;
import com.brimetia.iosmodule.utils.WifiStatusReceiver;

public class IosStatusbarWmActivity extends Activity {
    private StatusBarReceiver mStatusBarReceiver;

    /**
     * Holds the last preference value read, so onPause knows whether to stop the status receiver.
     */
    private boolean mNeedStatusBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatusBarReceiver = new StatusBarReceiver(this);
    }

    /**
     * Subclasses can return false to keep the bar hidden whatever the preference says.
     */
    protected boolean isShowStatusBar() {
        return true;
    }

    public void decideToShowStatusBar() {
        mNeedStatusBar = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("pref_key_show_statusbar", false);

        StatusBar statusBar = (StatusBar) findViewById(R.id.statusbar);
        int visibility = View.GONE;
        // The preference defaults to false when unset, so the bar stays GONE until it is enabled
        // and this hook agrees.
        if (mNeedStatusBar && isShowStatusBar()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            visibility = View.VISIBLE;

            mStatusBarReceiver.setStatusBarListener(statusBar);

            WifiStatusReceiver.instance().addWifiStatusChangedListener(statusBar);
            BlueToothUtils.getInstance(this).addBlueToothStateListener(statusBar);

            mStatusBarReceiver.startListening();
        }
        // findViewById gives null when the layout lacks this id, so visibility is only set when
        // the view exists.
        if (statusBar != null) {
            statusBar.setVisibility(visibility);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        decideToShowStatusBar();

        WifiStatusReceiver.instance().startListening(this);
        BlueToothUtils.getInstance(this).start();
    };

    @Override
    protected void onPause() {
        super.onPause();
        WifiStatusReceiver.instance().stopListening();
        BlueToothUtils.getInstance(this).stop();

        if (mNeedStatusBar) {
            mStatusBarReceiver.stopListening();
        }

    };
    @Override
    protected void onDestroy() {
        // Runs before the superclass teardown so the helper is released while the context is still
        // valid.
        BlueToothUtils.unInstance(this);
        super.onDestroy();
    };
}
