/*
 * Draws a phone-style status bar as a RelativeLayout whose child views show the clock, battery
 * level and percentage, signal strength, operator name, wifi or mobile-data type, bluetooth,
 * alarm, GPS and rotation-lock icons. Battery, wifi, bluetooth, telephony and time callbacks post
 * their view changes through post(), so the work runs on the UI thread in arrival order. Two flags
 * set inside those posted tasks, airplane mode and wifi connected, gate the signal, operator and
 * data icons. The background colour comes from default shared preferences, and update() re-reads
 * it together with the GPS and rotation state once the child views exist.
 */
package com.brimetia.iosmodule;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimetia.iosmodule.utils.BlueToothUtils;
import com.brimetia.iosmodule.utils.Common;
import com.brimetia.iosmodule.utils.WifiStatusReceiver;

import java.lang.reflect.Method;

public class StatusBar extends RelativeLayout implements IBlueToothStateListener,
        StatusBarReceiver.IStatusBarListener, OnWifiStatusChangedListener {

    public static final int IOS7_TYPE = 1;
    public static final int IOS6_TYPE = 2;
    public static final int IOS5_TYPE = 3;

    /**
     * Drawable fields are protected rather than final constants, so a subclass can assign its own
     * images for airplane mode and charging.
     */
    protected int mAirplaneModeResID = R.drawable.flymode_wt;
    /**
     * Written only inside posted tasks, so later posted tasks see the value set by earlier
     * callbacks.
     */
    private boolean mIsAirPlaneMode = false;
    /**
     * Set by onConnected. While true, onRSSIChanged updates the wifi icon and onNetworkTypeChanged
     * skips every mobile-data state except DATA_CONNECTED.
     */
    private boolean mIsWifiConnected = false;

    protected int mCharging = R.drawable.ios6_white_battery_chargin;
    protected int mChargeFinished = R.drawable.ios6_white_battery_charginok;

    /**
     * Indexed directly by the level passed to onSignalStrengthChanged, so valid levels are 0 to 4.
     */
    protected final int[] SIGNAL_RESID = {R.drawable.sb_ios6_white_sim_signal_0,
                                          R.drawable.sb_ios6_white_sim_signal_1,
                                          R.drawable.sb_ios6_white_sim_signal_2,
                                          R.drawable.sb_ios6_white_sim_signal_3,
                                          R.drawable.sb_ios6_white_sim_signal_4};

    /**
     * Nine entries where indices 5 and 6 share one drawable and 7 and 8 share another, so
     * neighbouring levels look the same. Valid indices are 0 to 8.
     */
    protected final int[] BATTERY_RESID = {R.drawable.ios6_white_battery_0,
                                           R.drawable.ios6_white_battery_1,
                                           R.drawable.ios6_white_battery_2,
                                           R.drawable.ios6_white_battery_3,
                                           R.drawable.ios6_white_battery_4,
                                           R.drawable.ios6_white_battery_5,
                                           R.drawable.ios6_white_battery_5,
                                           R.drawable.ios6_white_battery_6,
                                           R.drawable.ios6_white_battery_6};

    /**
     * Indexed by the value given to onRSSIChanged, 0 to 3. Index 3 is also used when wifi first
     * connects.
     */
    protected final int[] WIFIRSSI_RESID = {R.drawable.sb_ios6_white_wifi_signal_0,
                                            R.drawable.sb_ios6_white_wifi_signal_1,
                                            R.drawable.sb_ios6_white_wifi_signal_2,
                                            R.drawable.sb_ios6_white_wifi_signal_3};

    /**
     * Indexed by the network-type switch in onNetworkTypeChanged.
     */
    protected final int[] NETWORK_TYPE = {R.drawable.sb_ios6_data_connected_1x,
                                          R.drawable.sb_ios6_data_connected_e,
                                          R.drawable.sb_ios6_data_connected_g,
                                          R.drawable.sb_ios6_data_connected_3g,
                                          R.drawable.sb_ios6_data_connected_h,
                                          R.drawable.sb_ios6_data_connected_lte,
                                          R.drawable.sb_ios6_data_connected_u,
                                          R.drawable.sb_ios6_data_connected_hplus };

    /**
     * System service name passed to getSystemService when collapsing the system status bar by
     * reflection.
     */
    public static final String STATUS_BAR_SERVICE = "statusbar";

    /**
     * Touch-down position plus a flag that stays true only while the drag moves downward with
     * little sideways drift.
     */
    int mStartX = 0;
    int mStartY = 0;
    boolean mJustMoveInY = false;

    OrientationEventListener mOrientationListener = null;

    /**
     * Light grey, applied as the text colour of the battery percentage, clock and operator name.
     */
    protected int mColor;

    public StatusBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public StatusBar(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // findViewById returns null before the child views are attached. The null checks in
        // checkGps and checkRotation then make these two calls do nothing, so update() repeats
        // them later.
        setBackgroundColor(getStatusBackground());
        mColor = Color.argb(255, 204, 204, 204);

        checkGps();
        checkRotation();
    }

    /**
     * Starts from opaque black. A stored string such as "#FF336699" replaces it through
     * Color.parseColor, which throws IllegalArgumentException for strings it cannot parse.
     */
    private int getStatusBackground() {
        int result = Color.argb(255, 0, 0, 0);
        String color = PreferenceManager.getDefaultSharedPreferences(getContext()).
            getString("pref_key_statusbar_background", "");
        Log.e("View", "Color:" + color);
        if (!TextUtils.isEmpty(color)) {
            result = Color.parseColor(color);
        }
        return result;
    }

    public void updateBackground() {
        setBackgroundColor(getStatusBackground());
    }

    /**
     * Re-applies the background, GPS icon and rotation-lock icon. Both check methods also
     * recompute whether the battery percentage fits.
     */
    public void update() {
        setBackgroundColor(getStatusBackground());
        checkGps();
        checkRotation();
    }

    @Override
    public void onAlarmChanged(boolean hasAlarm) {
        checkAlarm(hasAlarm);
    }

    /**
     * The airplane icon reuses the signal-strength ImageView. Turning airplane mode off only
     * restores the operator name, and the signal image keeps the airplane drawable until the next
     * onSignalStrengthChanged.
     */
    @Override
    public void onSwitched(final boolean isAirPlaneMode) {
        post(new Runnable() {
            public void run() {
                ImageView airPlaneTag = (ImageView)findViewById(R.id.signal_strength);
                TextView  operatorName = (TextView) findViewById(R.id.operator_name);
                mIsAirPlaneMode = isAirPlaneMode;
                if (isAirPlaneMode) {
                    airPlaneTag.setImageResource(mAirplaneModeResID);
                    airPlaneTag.setVisibility(View.VISIBLE);
                    operatorName.setVisibility(View.GONE);
                } else {
                    operatorName.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Thresholds use integer division: 10, 20, 28, 51, 71 and 85. For example 60 falls in (51, 71]
     * and gives 4, 90 gives 7, and 100 or more gives 8.
     */
    private int getLevel(float quantity) {
        int level = 0;
        if ((quantity <= (100 / 10))) {
            level = 0;
        } else if ((quantity > (100 / 10)) && (quantity <= (100 / 5))) {
            level = 1;
        } else if ((quantity> (100 / 5)) && (quantity <= (100 * 2 / 7))) {
            level = 2;
        } else if ((quantity > (100 * 2 / 7)) && (quantity <= 51)) {
            level = 3;
        } else if ((quantity > 51) && (quantity <= (100 * 5 / 7))) {
            level = 4;
        } else if ((quantity > (100 * 5 / 7)) && (quantity <= (100 * 6 / 7))) {
            level = 5;
        } else if ((quantity > (100 * 6 / 7)) && (quantity < 100)) {
            level = 7;
        } else if (quantity >= 100) {
            level = 8;
        }

        return level;
    }

    @Override
    public void onChanged(final int quantity) {
        post(new Runnable() {
            public void run() {
                TextView mQuantity = (TextView)findViewById(R.id.battery_percent);
                mQuantity.setTextColor(mColor);
                // Rounds quantity/14 to the nearest index. For example 50 gives 3.57 + 0.5, which
                // truncates to 4, and 100 gives 7. Values of 119 and above give 9 or more, fail
                // the bounds check below, and leave the battery image unchanged. Small negatives
                // such as -5 truncate toward zero and give 0.
                int level = (int)((quantity / 14.0f) + 0.5f);
                Log.e("Battery", level + "");
                // The percentage text is set even when the level is out of range and the image is
                // not changed.
                mQuantity.setText(String.valueOf(quantity) + "%");
                if (level >= 0 && level < BATTERY_RESID.length) {
                    ImageView batteryTag = (ImageView)findViewById(R.id.battery);
                    batteryTag.setImageResource(BATTERY_RESID[level]);
                }
            }
        });
    }

    @Override
    public void onLow() {
    }

    @Override
    public void onOkay() {
    }

    @Override
    public void onChanged(final CharSequence timeStr) {
        post(new Runnable() {
            public void run() {
                TextView mTimer = (TextView) findViewById(R.id.timer);
                if (mTimer != null) {
                    mTimer.setTextColor(mColor);
                    mTimer.setText(timeStr);
                }
            }
        });
    }

    @Override
    public void onStatusChanged(int status) {

    }

    /**
     * Connecting shows the strongest wifi image until an RSSI update arrives. Disconnecting hides
     * the view, which onNetworkTypeChanged also uses for the data type.
     */
    @Override
    public void onConnected(final boolean isConnected) {
        post(new Runnable() {
            public void run() {
                mIsWifiConnected = isConnected;
                ImageView wifiTag = (ImageView)findViewById(R.id.wifi_stat);
                if (isConnected) {
                    wifiTag.setVisibility(View.VISIBLE);
                    wifiTag.setImageResource(WIFIRSSI_RESID[3]);
                } else {
                    wifiTag.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onRSSIChanged(final int rssi) {
        post(new Runnable() {
            public void run() {
            // rssi is an index into WIFIRSSI_RESID, not a dBm value. Updates are dropped while
            // wifi is disconnected and when the index is outside 0 to 3.
            if (mIsWifiConnected && rssi >= 0 && rssi < WIFIRSSI_RESID.length) {
               ImageView wifiTag = (ImageView)findViewById(R.id.wifi_stat);
               if (wifiTag != null) {
                   wifiTag.setImageResource(WIFIRSSI_RESID[rssi]);
               }
            }
            }
        });
    }

    @Override
    public void onBlueToothStateChanged(final int state) {
        post(new Runnable() {
            public void run() {
            ImageView bluetoothTag = (ImageView)findViewById(R.id.bluetooth_stat);
            if (bluetoothTag != null) {
                switch (state) {
                    // STATE_DISCONNECTED only changes the image, not the visibility. TURNING_OFF and
                    // unlisted states leave the icon unchanged.
                    case STATE_DISCONNECTED:
                        bluetoothTag.setImageResource(R.drawable.sb_data_bluetooth);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        bluetoothTag.setVisibility(View.VISIBLE);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        bluetoothTag.setVisibility(View.GONE);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    default:
                        break;
                }
            }
            }
        });
    }

    @Override
    public void onSignalStrengthChanged(final int level) {
        post(new Runnable() {
            @Override
            public void run() {
                // Signal updates are ignored in airplane mode so the airplane drawable in the same
                // view stays. Levels outside 0 to 4 are ignored.
                if (!mIsAirPlaneMode && level >= 0 && level < SIGNAL_RESID.length) {
                    ImageView signalTag = (ImageView)findViewById(R.id.signal_strength);
                    if (signalTag != null) {
                        signalTag.setImageResource(SIGNAL_RESID[level]);
                    }
                }
            }
        });
    }

    /**
     * The charging image lasts until another battery callback sets the view. For example,
     * onChanged with an in-range level puts a level image back.
     */
    @Override
    public void onCharging() {
        post(new Runnable() {
            @Override
            public void run() {
                ImageView view = (ImageView)findViewById(R.id.battery);
                view.setImageResource(mCharging);
            }
        });
    }

    @Override
    public void onNotCharging(final int level) {
        post(new Runnable() {
            @Override
            public void run() {
                // Unlike onChanged, level here is already an index into BATTERY_RESID, so no
                // percentage conversion is applied.
                if (level >= 0 && level < BATTERY_RESID.length) {
                    ImageView batteryTag = (ImageView)findViewById(R.id.battery);
                    batteryTag.setImageResource(BATTERY_RESID[level]);
                }
        }
        });
    }

    @Override
    public void onFull() {
        post(new Runnable() {
            @Override
            public void run() {
                ImageView batteryTag = (ImageView)findViewById(R.id.battery);
                batteryTag.setImageResource(mChargeFinished);
            }
        });
    }

    /**
     * Returns the user-entered operator name from preferences, or an empty string when none is
     * stored.
     */
    private String getSimcardName() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).
            getString("pref_key_simcard_name", "");
    }

    @Override
    public void onSimCardTest(final boolean hasSimCard, final int MCCMNC) {
        post(new Runnable() {
            @Override
            public void run() {
                TextView operatorName = (TextView) findViewById(R.id.operator_name);
                operatorName.setTextColor(mColor);
                ImageView signalTag = (ImageView)findViewById(R.id.signal_strength);
                // In airplane mode the operator text keeps its current visibility and only the
                // airplane icon is shown.
                if (mIsAirPlaneMode) {
                    signalTag.setImageResource(mAirplaneModeResID);
                    signalTag.setVisibility(View.VISIBLE);
                } else {
                    // Without a reported SIM, checkSignalShow can still treat the device as having
                    // one: a network operator code counts, and otherwise the show-signal
                    // preference decides.
                    boolean has_sim = hasSimCard;
                    if (!has_sim) {
                        has_sim = checkSignalShow();
                    }
                    operatorName.setVisibility(View.VISIBLE);
                    // The no-SIM text is shown only when there is no SIM and no custom name. With
                    // a custom name but no SIM, the name is shown and the signal icon is hidden.
                    if (has_sim == false && TextUtils.isEmpty(getSimcardName())) {
                        operatorName.setText(R.string.ios_no_simcard);
                        signalTag.setVisibility(View.GONE);
                    } else {
                        String name = getSimcardName();
                        if (name.length() > 0) {
                            // Custom names longer than nine characters are cut to their first
                            // nine. A 12-character name keeps characters 0 to 8.
                            if (name.length() > 9) {
                                name = name.substring(0, 9);
                            }
                            operatorName.setText(name);
                        } else {
                            // With no custom name, the operator text is derived from the MCC/MNC
                            // code passed in.
                            operatorName.setText(Common.getOperatorName(MCCMNC));
                        }
                        if (has_sim) {
                            signalTag.setVisibility(View.VISIBLE);
                        } else {
                            signalTag.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are truncated to whole pixels relative to this view.
        int x = (int)event.getX();
        int y = (int)event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mStartX = x;
                mStartY = y;
                // Returning true for ACTION_DOWN makes the view receive the rest of the gesture's
                // events.
                mJustMoveInY = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // The gesture is abandoned once any move drifts more than 80 px sideways or goes
                // above the start point. It stays abandoned even if the finger later moves down.
                if (Math.abs(mStartX - x) > 80 || (y - mStartY < 0)) {
                    mJustMoveInY = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Example: down at y=10, no upward or wide moves, up at y=110. The drop of 100
                // exceeds 90, so expandStatusBar runs.
                if (mJustMoveInY && (y - mStartY > 90)) {
                    expandStatusBar();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
         }
         return mJustMoveInY;
    }

    private void expandStatusBar() {
    }

    /**
     * Looks up StatusBarManager.collapse by reflection and invokes it on the statusbar service.
     * Any failure, such as a missing class or method or a denied permission, is printed and
     * swallowed.
     */
    private void hideStatusBar() {
        try {
            Object service = getContext().getSystemService(STATUS_BAR_SERVICE);

            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method collapse = statusbarManager.getMethod("collapse");
            collapse.setAccessible(true);
            collapse.invoke(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkTypeChanged(final int state, final int type) {
        post(new Runnable() {
            public void run() {
                // The same ImageView holds either the wifi strength icon or the mobile data type.
                ImageView wifiTag = (ImageView)findViewById(R.id.wifi_stat);
                // While wifi is connected, the mobile data icon is only handled once data is connected
                if (mIsWifiConnected && TelephonyManager.DATA_CONNECTED != state) {
                    return;
                }
                // Only a connected data link with a known network type shows an icon. Every other
                // state hides the view, including types with no case below.
                if (type != TelephonyManager.NETWORK_TYPE_UNKNOWN && TelephonyManager.DATA_CONNECTED == state) {
                    wifiTag.setVisibility(View.VISIBLE);
                    switch (type) {
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            wifiTag.setImageResource(NETWORK_TYPE[1]);
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            wifiTag.setImageResource(NETWORK_TYPE[2]);
                            break;
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            wifiTag.setImageResource(NETWORK_TYPE[0]);
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            wifiTag.setImageResource(NETWORK_TYPE[3]);
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            wifiTag.setImageResource(NETWORK_TYPE[4]);
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            wifiTag.setImageResource(NETWORK_TYPE[5]);
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            wifiTag.setImageResource(NETWORK_TYPE[7]);
                            break;
                        default:
                            wifiTag.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    wifiTag.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Orientation changes are used only as a frequent trigger to re-read the auto-rotate and GPS
     * settings. The listener stays active until disable() is called on it. Unlike checkRotation
     * and checkGps, it does not recompute the battery-percentage visibility and does not
     * null-check the views.
     */
    private void enableOrientationListener() {
        mOrientationListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                ImageView lock = (ImageView)findViewById(R.id.rotation_stat);
                if (!isAutoRotate(getContext())) {
                    lock.setVisibility(View.VISIBLE);
                } else {
                    lock.setVisibility(View.GONE);
                }

                ImageView gps = (ImageView)findViewById(R.id.gps_stat);
                if (getGPSState(getContext())) {
                    gps.setVisibility(View.VISIBLE);
                } else {
                    gps.setVisibility(View.GONE);
                }
            }
        };
        mOrientationListener.enable();
    }

    public static boolean isAutoRotate(Context context) {
        int ret;
        // A missing setting reads as 0, which counts as rotation locked, so the lock icon is
        // shown.
        ret = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);

        return (ret != 0);
    }

    public static boolean getGPSState(Context context) {
        // True when the GPS location provider is enabled in secure settings.
        return Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER);
    }

    /**
     * Shows the lock icon when auto-rotate is off and hides it otherwise. It does nothing when the
     * rotation view is missing.
     */
    public void checkRotation() {
            ImageView lock = (ImageView)findViewById(R.id.rotation_stat);
            if (lock != null) {
                if (!isAutoRotate(getContext())) {
                    lock.setVisibility(View.VISIBLE);
                } else {
                    lock.setVisibility(View.GONE);
                }
                 // Called only after the rotation view was found, because checkBatteryPercent does
                 // not check its views for null.
                 checkBatteryPercent();
            }
    }

    public void checkGps() {
        ImageView gps = (ImageView)findViewById(R.id.gps_stat);
        if (gps != null) {
            if (getGPSState(getContext())) {
                    gps.setVisibility(View.VISIBLE);
            } else {
                    gps.setVisibility(View.GONE);
            }
            checkBatteryPercent();
        }
    }

    /**
     * Shows or hides the alarm icon, then rechecks whether the battery percentage fits.
     */
    public void checkAlarm(boolean v) {
        ImageView alarm = (ImageView)findViewById(R.id.alarm_stat);
        if (alarm != null) {
            if (v) {
                alarm.setVisibility(View.VISIBLE);
            } else {
                alarm.setVisibility(View.GONE);
            }
            checkBatteryPercent();
        }
    }

    /**
     * The percentage text is hidden only when the rotation-lock, alarm and GPS icons are all
     * visible at once. Any hidden one brings the text back.
     */
    public void checkBatteryPercent() {
        TextView mQuantity = (TextView)findViewById(R.id.battery_percent);
        ImageView lock = (ImageView)findViewById(R.id.rotation_stat);
        ImageView alarm = (ImageView)findViewById(R.id.alarm_stat);
        ImageView gps = (ImageView)findViewById(R.id.gps_stat);
        if (lock.getVisibility() == View.VISIBLE && alarm.getVisibility() == View.VISIBLE
                && gps.getVisibility() == View.VISIBLE) {
            mQuantity.setVisibility(View.GONE);
        } else {
            mQuantity.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener is notified after super.onLayout, so child views already have their new bounds
     * when it runs.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Rect rc = new Rect();

        getWindowVisibleDisplayFrame(rc);
        if (mOnLayoutChangeListener != null) {
            mOnLayoutChangeListener.onLayout(changed, l, t, r, b);
        }
    }

    public interface OnLayoutChangeListener {
        void onLayout(boolean changed, int l, int t, int r, int b);
    }

    /**
     * Single listener slot. Setting a new one replaces the previous listener, and null disables
     * the callback.
     */
    public OnLayoutChangeListener mOnLayoutChangeListener = null;
    public void setOnLayoutListener(OnLayoutChangeListener l) {
        mOnLayoutChangeListener = l;
    }
    
    /**
     * Holds one of the IOS7_TYPE, IOS6_TYPE or IOS5_TYPE constants. The default is IOS7_TYPE.
     */
    public int mType = IOS7_TYPE;
    public void setStatusbarType(int type) {
		mType = type;
    }

    /**
     * Returns true when a SIM card is reported or the network operator code is non-empty.
     * Otherwise the pref_key_show_statusbar_signal preference decides, and it defaults to false.
     */
    protected boolean checkSignalShow() {
        TelephonyManager tm = (TelephonyManager) getContext().
            getSystemService(Context.TELEPHONY_SERVICE);

        boolean icc_card = tm.hasIccCard();

        if (!icc_card && getCarrierCode(getContext()).length() > 0) {
           icc_card = true;
        }

        if (!icc_card) {
            return PreferenceManager.getDefaultSharedPreferences(getContext()).
                getBoolean("pref_key_show_statusbar_signal", false);
        }
        return icc_card;
    }

    /**
     * Returns the operator code from TelephonyManager, or an empty string when the service is
     * unavailable or the call throws.
     */
    public static String getCarrierCode(Context context) {
        try {
            TelephonyManager phone = (TelephonyManager) context.
                getSystemService(Context.TELEPHONY_SERVICE);
            if (phone != null) {
                return phone.getNetworkOperator();
            }
        } catch (Exception e) {
        }
        return "";
    }
}
