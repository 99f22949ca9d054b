/*
 * Draws a phone-style status bar whose child views (signal, operator name, wifi or data,
 * Bluetooth, battery, time, rotation lock, GPS, alarm) are updated by listener callbacks. Each
 * callback posts a Runnable, so the lookup by id and the image, text and visibility changes happen
 * on the view's UI thread in posting order. Airplane mode and wifi state are kept in fields
 * written by onSwitched and onConnected. Later signal, RSSI, network-type and SIM updates read
 * those fields, and mCharging carries charge state into battery-level redraws. Icon toggles end in
 * checkBatteryPercent, which hides the percentage when the right side is crowded.
 */
package com.brimetia.iosmodule;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimetia.iosmodule.ios7.Ios7CustomSbBattery;
import com.brimetia.iosmodule.ios7.Ios7CustomSignalView;
import com.brimetia.iosmodule.utils.Common;
import com.brimetia.iosmodule.utils.ViewUtils;

/**
 * Text and icons are drawn with mColor and mTypeface. The background colour comes from a
 * preference that update and updateBackground read again.
 */
public class Ios7StatusBar extends StatusBar {

    /**
     * Drawable put in the signal slot while airplane mode is on; it is protected so a subclass can
     * swap it.
     */
    protected int mAirplaneModeResID           = R.drawable.sb_ios7_white_flaight;

    /**
     * Written only inside the Runnable posted by onSwitched; while true, onSignalStrengthChanged
     * ignores levels and onSimCardTest keeps the airplane icon.
     */
    private boolean mIsAirPlaneMode            = false;
    /**
     * Set by onConnected; it gates RSSI updates and decides whether onNetworkTypeChanged may put a
     * mobile data icon into the wifi slot.
     */
    private boolean mIsWifiConnected           = false; 
    private Typeface mTypeface                 = null;
    /**
     * Charging flag that onChanged passes to the battery view; onCharging sets it and
     * onNotCharging clears it.
     */
    protected boolean mCharging                = false;

    protected int mChargeFinished   = R.drawable.ios6_white_battery_charginok;
    /**
     * Wifi icons indexed by signal level 0 to 3; onConnected starts at index 3 and onRSSIChanged
     * refines it.
     */
    protected final int[] WIFIRSSI_RESID       = new int[] {
        R.drawable.sb_ios6_white_wifi_signal_0,
        R.drawable.sb_ios6_white_wifi_signal_1,
        R.drawable.sb_ios6_white_wifi_signal_2,
        R.drawable.sb_ios6_white_wifi_signal_3
    };

    /**
     * Mobile data icons in the order onNetworkTypeChanged indexes them: 0 for 1xRTT, 1 EDGE, 2
     * GPRS or CDMA, 3 UMTS, EVDO or HSPA, 4 HSDPA or HSUPA, 5 LTE, 7 HSPAP.
     */
    protected final int[] NETWORK_TYPE=new int[]
    {
        R.drawable.sb_ios6_data_connected_1x, R.drawable.sb_ios6_data_connected_e, R.drawable.sb_ios6_data_connected_g, 
        R.drawable.sb_ios6_data_connected_3g, R.drawable.sb_ios6_data_connected_h, R.drawable.sb_ios6_data_connected_lte, 
        R.drawable.sb_ios6_data_connected_u, R.drawable.sb_ios6_data_connected_hplus
    };

    /**
     * Text colour for the percentage, time and operator name; opaque white here.
     */
    protected int mColor;

    public Ios7StatusBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * checkGps and checkRotation run here to set the initial icons; if the child views are not
     * present yet, their null checks make these calls do nothing.
     */
    public Ios7StatusBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(getStatusBackground());
        mColor = Color.argb(255, 255, 255, 255);
        mTypeface = Typeface.createFromAsset(getContext().getAssets(), "HelveticaNeue-ios7-less.otf");
        checkGps();
        checkRotation();
    }

    /**
     * An empty or missing preference gives opaque black. Anything else goes through
     * Color.parseColor, which accepts forms such as "#FF3366" or "#80FF3366" and throws
     * IllegalArgumentException on text it cannot parse.
     */
    private int getStatusBackground() {
        String color = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_key_statusbar_background", "");
        Log.e("View", "Color:" + color);
        if (TextUtils.isEmpty(color)) {
            return Color.argb(255, 0, 0, 0);
        } else {
            return Color.parseColor(color);
        }
    }

    @Override
    public void updateBackground() {
        setBackgroundColor(getStatusBackground());
    }

    /**
     * Refreshes what the bar reads from settings rather than from callbacks: the background
     * preference, the GPS provider state and auto-rotate.
     */
    @Override
    public void update() {
        setBackgroundColor(getStatusBackground());
        checkGps();
        checkRotation();
    }

    @Override
    public void onAlarmChanged(final boolean hasAlarm) {
        checkAlarm(hasAlarm);
    }

    /**
     * Airplane on puts the airplane drawable in the signal slot and hides the operator name.
     * Airplane off only brings the name back and leaves the signal slot to the next
     * onSignalStrengthChanged or onSimCardTest.
     */
    @Override
    public void onSwitched(final boolean isAirPlaneMode) {
        post(new Runnable() {
            @Override
            public void run() {
                ImageView airPlaneTag= (ImageView)findViewById(R.id.signal_strength);
                TextView operatorName= (TextView)findViewById(R.id.operator_name);

                // Later posted signal and SIM updates read this flag, so it changes in the same
                // Runnable as the icons.
                mIsAirPlaneMode=isAirPlaneMode;
                if (isAirPlaneMode) {
                    airPlaneTag.setImageResource(mAirplaneModeResID);
                    airPlaneTag.setVisibility(View.VISIBLE);
                    if(airPlaneTag instanceof Ios7CustomSignalView) {
                        ((Ios7CustomSignalView)airPlaneTag).setFlight(true);
                    }
                    operatorName.setVisibility(View.GONE);
                } else {
                    ViewUtils.setTypeface(operatorName, mTypeface);
                    operatorName.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows the level as text, so 57 gives "57%", and redraws the battery as 57 out of 100 with
     * the current charging flag. onCharging later compares this text with "100%".
     */
    @Override
    public void onChanged(final int quantity) {
        post(new Runnable() {
            @Override
            public void run() {
            	TextView mQuantity = (TextView) findViewById(R.id.battery_percent);
            	mQuantity.setTextColor(mColor);
            	ViewUtils.setTypeface(mQuantity, mTypeface);
                mQuantity.setText(String.valueOf(quantity) + "%");

                Ios7CustomSbBattery  batteryTag= (Ios7CustomSbBattery)findViewById(R.id.battery);
                batteryTag.setBatteryLevel(quantity,100, mCharging);
                // At 100 the charging pulse stops, but the charging icon stays visible.
                if (quantity == 100) {
                    ImageView ChargingStatTag= (ImageView) findViewById(R.id.charging_stat);
                    ChargingStatTag.clearAnimation();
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

    /**
     * The timer view may be missing from the layout, so the null check skips the update instead of
     * throwing.
     */
    @Override
    public void onChanged(final CharSequence timeStr) {
        post(new Runnable() {
            @Override
            public void run() {
                TextView mTimer = (TextView) findViewById(R.id.timer);
                if (mTimer != null) {
                    mTimer.setTextColor(mColor);
                    ViewUtils.setTypeface(mTimer, mTypeface);
                    mTimer.setText(timeStr);
                }
            }
        });
    }

    @Override
    public void onStatusChanged(int status) {
    }

    /**
     * Connecting shows the full-strength icon (index 3) until an RSSI callback supplies a real
     * level; disconnecting hides the slot.
     */
    @Override
    public void onConnected(final boolean isConnected) {
        post(new Runnable() {
            @Override
            public void run() {
                mIsWifiConnected = isConnected;
                ImageView mWifiStatusTag = (ImageView)findViewById(R.id.wifi_stat);
                if (isConnected) {
                    mWifiStatusTag.setVisibility(View.VISIBLE);
                    mWifiStatusTag.setImageResource(WIFIRSSI_RESID[3]);
                } else {
                    mWifiStatusTag.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Expects rssi already reduced to a level 0 to 3, not a dBm reading. A value of 2 selects
     * WIFIRSSI_RESID[2], while -60 or 4 is ignored, as is any value while wifi is disconnected.
     */
    @Override
    public void onRSSIChanged(final int rssi) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mIsWifiConnected && rssi >= 0 && rssi < WIFIRSSI_RESID.length) {
                    ImageView mWifiStatusTag = (ImageView)findViewById(R.id.wifi_stat);
                    if (null != mWifiStatusTag) {
                        mWifiStatusTag.setImageResource(WIFIRSSI_RESID[rssi]);
                    }
                }
            }
        });
    }

    @Override
    public void onBlueToothStateChanged(final int state) {
        post(new Runnable() {
            @Override
            public void run() {
                ImageView bluetoothTag= (ImageView)findViewById(R.id.bluetooth_stat);
                if (null != bluetoothTag) {
                    // STATE_OFF hides the icon and STATE_ON shows it. STATE_DISCONNECTED only swaps
                    // the image and leaves visibility unchanged. Other states change nothing.
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            bluetoothTag.setVisibility(View.GONE);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            bluetoothTag.setVisibility(View.VISIBLE);
                            break;
                        case STATE_DISCONNECTED:
                            bluetoothTag.setImageResource(R.drawable.sb_data_bluetooth);
                            break;
                        default:
                            break;
                    }
                    // Bluetooth visibility is one input of the percentage rule, so the rule runs
                    // again after each state change.
                    checkBatteryPercent();
                }
            }
        });
    }

    /**
     * Accepts levels 0 to 5 and draws them against a maximum of 5, so 3 shows three of five bars.
     * In airplane mode it leaves the slot alone so the airplane icon stays. Otherwise it also
     * clears the flight flag and makes the slot visible again if onSimCardTest had hidden it.
     */
    @Override
    public void onSignalStrengthChanged(final int level) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!mIsAirPlaneMode && level>=0 && level<=5) {
                    Ios7CustomSignalView signalTag= (Ios7CustomSignalView)findViewById(R.id.signal_strength);
                    signalTag.setSignalLevel(level, 5);
                    if (signalTag.getVisibility()!=VISIBLE) {
                        signalTag.setVisibility(VISIBLE);
                    }
                    signalTag.setFlight(false);
                }
            }
        });
    }

    /**
     * Marks the battery as charging and starts the pulsing charge icon.
     */
    @Override
    public void onCharging() {
        post(new Runnable() {
            @Override
            public void run() {
                Ios7CustomSbBattery batteryTag= (Ios7CustomSbBattery)findViewById(R.id.battery);
                batteryTag.setChargingStatus(true);
                batteryTag.setVisibility(VISIBLE);

                mCharging = true;
                ImageView ChargingStatTag= (ImageView) findViewById(R.id.charging_stat);
                ChargingStatTag.setVisibility(View.VISIBLE);
                // Clearing first makes the pulse restart from the beginning when charging is
                // reported again.
                ChargingStatTag.clearAnimation();

                TextView mQuantity = (TextView) findViewById(R.id.battery_percent);
                // Relies on the text written by onChanged: at exactly "100%" the icon is shown
                // without the pulse. Before any onChanged, the text is whatever the layout holds.
                if (!mQuantity.getText().toString().equalsIgnoreCase("100%")) {
                    setupAnimation(ChargingStatTag, R.anim.charging_alpha, null);
                }
            }
        });
    }

    /**
     * Loads an animation resource and starts it on v; the listener is attached only when it is
     * non-null.
     */
    private void setupAnimation(View v, int id, Animation.AnimationListener listener) {
        Animation anim= AnimationUtils.loadAnimation(getContext(), id);
        if (null!=listener) {
            anim.setAnimationListener(listener);
        }
        v.startAnimation(anim);
    }

    /**
     * Reverses onCharging. It clears the flag so later level redraws are drawn as not charging,
     * stops and hides the charge icon, and takes the battery view out of charging mode.
     */
    @Override
    public void onNotCharging(int level) {
        post(new Runnable() {
            @Override
            public void run() {
                mCharging=false;
                ImageView ChargingStatTag= (ImageView) findViewById(R.id.charging_stat);
                ChargingStatTag.clearAnimation();
                ChargingStatTag.setVisibility(View.GONE);

                Ios7CustomSbBattery batteryTag= (Ios7CustomSbBattery)findViewById(R.id.battery);
                batteryTag.setChargingStatus(false);
            }
        });
    }

    /**
     * Draws a full battery with the charging flag set and keeps the charge icon visible but still;
     * mCharging itself is left unchanged.
     */
    @Override
    public void onFull() {
        post(new Runnable() {
            @Override
            public void run() {
                Ios7CustomSbBattery b = (Ios7CustomSbBattery)findViewById(R.id.battery);
                b.setBatteryLevel(100, 100, true);
                ImageView ChargingStatTag= (ImageView) findViewById(R.id.charging_stat);
                ChargingStatTag.clearAnimation();
                ChargingStatTag.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * User-chosen carrier label; empty when unset.
     */
    private String getSimcardName() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_key_simcard_name", "");
    } 

    /**
     * In airplane mode only the airplane icon is set. Otherwise a missing SIM can still count as
     * present through checkSignalShow. With no SIM and no custom name, the bar shows the no-SIM
     * string and hides the signal. Otherwise it shows the custom name cut to 9 characters, so a
     * 12-character name keeps its first 9. When the name is empty it shows the operator name for
     * MCCMNC instead. The signal is shown only when a SIM counts as present.
     */
    @Override
    public void onSimCardTest(final boolean hasSimCard, final int MCCMNC) {
        post(new Runnable() {
            @Override
            public void run() {
                ImageView signalTag= (ImageView) findViewById(R.id.signal_strength);
                TextView operatorName= (TextView)findViewById(R.id.operator_name);
                operatorName.setTextColor(mColor);
                if (mIsAirPlaneMode) {
                	signalTag.setImageResource(mAirplaneModeResID);
                	signalTag.setVisibility(View.VISIBLE);
                	if(signalTag instanceof Ios7CustomSignalView) {
                        ((Ios7CustomSignalView)signalTag).setFlight(true);
                    }
                } else {
	            	ViewUtils.setTypeface(operatorName, mTypeface);
	                boolean has_sim = hasSimCard;
	                if (!has_sim) {
	                    has_sim = checkSignalShow();
	                }
	                if(signalTag instanceof Ios7CustomSignalView) {
	                    ((Ios7CustomSignalView)signalTag).setFlight(false);
	                }
	                operatorName.setVisibility(View.VISIBLE);
	
	                if (!has_sim && TextUtils.isEmpty(getSimcardName())) {
	                	operatorName.setText(R.string.ios_no_simcard);
	                    signalTag.setVisibility(View.GONE);
	                } else {
	                    String name = getSimcardName(); 
	                    if (name.length() > 0) {
	                        if (name.length() > 9) {
	                            name = name.substring(0, 9);
	                        }
	                        operatorName.setText(name);
	                    } else {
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

    /**
     * Touch start point, and whether the current gesture still counts as a downward drag; both are
     * reset on every ACTION_DOWN.
     */
    int mStartX = 0;
    int mStartY = 0;
    boolean mJustMoveInY = false;
    /**
     * Returning true on ACTION_DOWN keeps MOVE events coming. From a start at (100, 10), a move to
     * (150, 40) keeps true. A move to (200, 40), which is 100 px sideways, or to (120, 5), which
     * is upward, turns it false for the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) { 
        int x = (int)event.getX();
        int y = (int)event.getY();
        int action = event.getAction(); 
        switch (action){
            case MotionEvent.ACTION_DOWN:
                mStartX = x;
                mStartY = y;
                mJustMoveInY = true;
                break;
            case MotionEvent.ACTION_MOVE: 
                // only a mostly vertical, downward drag keeps the touch
                if (Math.abs(mStartX - x) > 80 || (y - mStartY) < 0) {
                    mJustMoveInY = false;
                }
                break; 
            default:
                break;
        }
        return mJustMoveInY;
    }

    /**
     * Mobile data icons share the wifi_stat view. The view changes only when wifi is down or data
     * is connected, so a wifi icon is replaced by a data icon only while mobile data is also
     * connected. A connected, listed type picks its icon, so NETWORK_TYPE_EDGE gives
     * NETWORK_TYPE[1]. Unlisted types, an unknown type or no data connection hide the view.
     */
    @Override
    public void onNetworkTypeChanged(final int state, final int type) {
        post(new Runnable() {
            @Override
            public void run() {
                ImageView wifi_tag= (ImageView)findViewById(R.id.wifi_stat);

                if(!mIsWifiConnected || state==TelephonyManager.DATA_CONNECTED){
                    if(type!=TelephonyManager.NETWORK_TYPE_UNKNOWN && state == TelephonyManager.DATA_CONNECTED){
                        wifi_tag.setVisibility(View.VISIBLE);
                                                                        
                        switch (type) {
                            case TelephonyManager.NETWORK_TYPE_GPRS://G
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                                wifi_tag.setImageResource(NETWORK_TYPE[2]);
                                break;
                            case TelephonyManager.NETWORK_TYPE_EDGE://E
                                wifi_tag.setImageResource(NETWORK_TYPE[1]);
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS://3G
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                wifi_tag.setImageResource(NETWORK_TYPE[3]);
                                break;
                            case TelephonyManager.NETWORK_TYPE_1xRTT://1X
                                wifi_tag.setImageResource(NETWORK_TYPE[0]);
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSDPA://H
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                                wifi_tag.setImageResource(NETWORK_TYPE[4]);
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE://LTE
                                wifi_tag.setImageResource(NETWORK_TYPE[5]);
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSPAP://H+
                                wifi_tag.setImageResource(NETWORK_TYPE[7]);
                                break;
                            default:
                                wifi_tag.setVisibility(View.GONE);
                                break;
                        }
                    }else{
                        wifi_tag.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void enableOrientationListener(){
        mOrientationListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                ImageView lock_tag=(ImageView)findViewById(R.id.rotation_stat);

                if(!isAutoRotate(getContext())){
                    lock_tag.setVisibility(View.VISIBLE);
                }else{
                    lock_tag.setVisibility(View.GONE);
                }

                ImageView gps_tag=(ImageView)findViewById(R.id.gps_stat);
                if(getGPSState(getContext())){
                    gps_tag.setVisibility(View.VISIBLE);
                }else{
                    gps_tag.setVisibility(View.GONE);
                }
            }
        };
    
        mOrientationListener.enable();
    }

    /**
     * A missing setting reads as 0 and counts as auto-rotate off, so checkRotation then shows the
     * lock icon.
     */
    public static boolean isAutoRotate(Context context) {
        int ret = Settings.System.getInt(
                context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION,
                0);

        return ret != 0;
    }

    /**
     * True when the GPS location provider is enabled in secure settings.
     */
    public static boolean getGPSState(Context context) {
        return Settings.Secure.isLocationProviderEnabled(
                context.getContentResolver(), 
                LocationManager.GPS_PROVIDER);
    }

    /**
     * Shows the rotation-lock icon when auto-rotate is off, then runs the percentage rule again,
     * since that rule reads this icon.
     */
    @Override
    public void checkRotation() {
        ImageView view = (ImageView) findViewById(R.id.rotation_stat);
        if(view != null) {
            if (!isAutoRotate(getContext())) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }

            checkBatteryPercent();
        }
    }

    /**
     * Shows the GPS icon when the GPS provider is enabled, then runs the percentage rule again.
     */
    @Override
    public void checkGps() {
        ImageView gps = (ImageView) findViewById(R.id.gps_stat);
        if(gps != null) {
            if (getGPSState(getContext())) {
                gps.setVisibility(View.VISIBLE);
            } else {
                gps.setVisibility(View.GONE);
            }

            checkBatteryPercent();
        }
    }

    /**
     * v says whether an alarm is set; onAlarmChanged forwards to this method.
     */
    @Override
    public void checkAlarm(boolean v) {
        ImageView view = (ImageView) findViewById(R.id.alarm_stat);
        if(view != null) {
            if (v) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }

            checkBatteryPercent();
        }
    }

    /**
     * Hides the battery percentage only when the rotation and GPS icons are visible together with
     * the alarm or Bluetooth icon. With rotation lock, GPS and alarm shown, the percentage goes.
     * With rotation lock and GPS but neither alarm nor Bluetooth, it stays. It does not null-check
     * the five views, so all of them must be in the layout.
     */
    @Override
    public void checkBatteryPercent() {
        View mBluetooth = findViewById(R.id.bluetooth_stat);
        View mQuantity = findViewById(R.id.battery_percent);

        ImageView mRotation = (ImageView)findViewById(R.id.rotation_stat);
        ImageView mAlarm = (ImageView)findViewById(R.id.alarm_stat);
        ImageView mGps = (ImageView)findViewById(R.id.gps_stat);

        if ( mRotation.getVisibility() == View.VISIBLE && 
             (mAlarm.getVisibility() == View.VISIBLE ||
              mBluetooth.getVisibility() == View.VISIBLE) && 
             mGps.getVisibility() == View.VISIBLE) {
            mQuantity.setVisibility(View.GONE);
        } else {
            mQuantity.setVisibility(View.VISIBLE);
        }
    }

    OrientationEventListener mOrientationListener = null;
    
    /**
     * Forwards every layout pass to the one registered listener after the normal layout has run.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        Rect rc = new Rect(); 
	    getWindowVisibleDisplayFrame(rc);

        if(mOnLayoutChangeListener != null) {
            mOnLayoutChangeListener.onLayout(changed, l, t, r, b);
        }
    }

    /**
     * Receives the same arguments as onLayout; setOnLayoutListener keeps one listener at a time,
     * and passing null removes it.
     */
    public interface OnLayoutChangeListener {
        public void onLayout(boolean changed, int l, int t, int r, int b);
    }

    public OnLayoutChangeListener mOnLayoutChangeListener = null;

    public void setOnLayoutListener(OnLayoutChangeListener l) {
        mOnLayoutChangeListener = l;
    }

    /**
     * Type codes accepted by setStatusbarType; mType starts at IOS7_TYPE.
     */
    public static final int IOS7_TYPE                   = 1;
    public static final int IOS6_TYPE                   = 2;
    public static final int IOS5_TYPE                   = 3;
    public int mType = IOS7_TYPE;

    @Override
    public void setStatusbarType(int type) {
        mType = type;
    }

}
