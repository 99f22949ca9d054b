/*
 * A StatusBar variant with no behaviour of its own: its constructor only replaces inherited
 * drawable tables and fields with the blue and ios5 drawables. It also sets a background drawable
 * and changes the text to dark gray.
 */
package com.brimetia.iosmodule;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class IosStatusbarOnApp extends StatusBar{
    public IosStatusbarOnApp(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * These assignments run after the StatusBar constructor, so they overwrite whatever it set.
     */
    public IosStatusbarOnApp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Drawables for charging and for a finished charge.
        mCharging                            = R.drawable.battery_chargin;
        mChargeFinished                        = R.drawable.battery_chargok;

        // Signal icons for levels 0 to 4.
        SIGNAL_RESID[0]                        = R.drawable.sb_blue_sim_signal_0;
        SIGNAL_RESID[1]                        = R.drawable.sb_blue_sim_signal_1;
        SIGNAL_RESID[2]                        = R.drawable.sb_blue_sim_signal_2;
        SIGNAL_RESID[3]                        = R.drawable.sb_blue_sim_signal_3;
        SIGNAL_RESID[4]                        = R.drawable.sb_blue_sim_signal_4;

        // Battery icons for seven steps, 0 to 6.
        BATTERY_RESID[0]                        = R.drawable.battery_0;
        BATTERY_RESID[1]                        = R.drawable.battery_1;
        BATTERY_RESID[2]                        = R.drawable.battery_2;
        BATTERY_RESID[3]                        = R.drawable.battery_3;
        BATTERY_RESID[4]                        = R.drawable.battery_4;
        BATTERY_RESID[5]                        = R.drawable.battery_5;
        BATTERY_RESID[6]                        = R.drawable.battery_6;

        // Wifi icons for levels 0 to 3.
        WIFIRSSI_RESID[0]                        = R.drawable.sb_ios5_blue_wifi_signal_0;
        WIFIRSSI_RESID[1]                        = R.drawable.sb_ios5_blue_wifi_signal_1;
        WIFIRSSI_RESID[2]                        = R.drawable.sb_ios5_blue_wifi_signal_2;
        WIFIRSSI_RESID[3]                        = R.drawable.sb_ios5_blue_wifi_signal_3;
    
        // Only the first five data-type slots, 1x through H, are replaced here.
        NETWORK_TYPE[0]=R.drawable.sb_ios5_data_connected_1x;
        NETWORK_TYPE[1]=R.drawable.sb_ios5_data_connected_e;
        NETWORK_TYPE[2]=R.drawable.sb_ios5_data_connected_g;
        NETWORK_TYPE[3]=R.drawable.sb_ios5_data_connected_3g;
        NETWORK_TYPE[4]=R.drawable.sb_ios5_data_connected_h;
    
        mAirplaneModeResID=R.drawable.flymode;

        setBackgroundResource(R.drawable.statusbar_background_apprun);
        // Opaque dark gray (64, 64, 64) text colour instead of white.
        mColor = Color.argb(255, 64, 64, 64);
    }
}
