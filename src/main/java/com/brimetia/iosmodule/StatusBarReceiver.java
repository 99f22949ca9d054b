/*
 * Collects phone status (clock text, battery, airplane mode, Wi‑Fi signal, cellular signal and
 * network type, SIM presence, alarm state) and pushes each item to its own optional listener. Two
 * sources feed it: system broadcasts reach onReceive once startListening registers this receiver,
 * and telephony callbacks arrive through the inner MyPhoneStateListener. Every setter except the
 * Wi‑Fi one triggers a refresh at once, so a new listener does not have to wait for the next
 * broadcast. Every refresh method returns early when its listener is null. SIM state is polled
 * again through a Handler while the SIM looks absent or its operator code won't parse, and
 * startListening and stopListening are paired by a flag.
 */
package com.brimetia.iosmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StatusBarReceiver extends BroadcastReceiver{
    private static final String TAG=StatusBarReceiver.class.getSimpleName();
    /**
     * Shared with mDate by refreshTime, which rewrites the pattern before every format call, so
     * the constructor's pattern never reaches output.
     */
    private SimpleDateFormat mDateFormat;
    private Date mDate;
    private Context mContext;
    /**
     * Delay in milliseconds (6 s) before recheckSimCardAfterAWhile runs another SIM check.
     */
    static final int RECHECK_SIMCARD_INTERVAL=6 * 1000;
    
    public StatusBarReceiver(Context context){
        mContext=context;
        mSharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        mPhoneStateCallback=new MyPhoneStateListener();
        mDateFormat=new SimpleDateFormat("hh:mm");
        mDate=new Date();
        // The Handler binds to the constructing thread's Looper, so construction needs a thread
        // with a Looper, and delayed SIM checks run on that thread.
        mHandler=new Handler();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action=intent.getAction();
        // A time tick arrives once a minute, and each one rebuilds the clock text.
        if(action.equals(Intent.ACTION_TIME_TICK)){
            if(mTimeChangedCallback!=null){
                refreshTime();
            }
        } else if(action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            if(mBatteryChangedCallback!=null) {
                // Passes the broadcast itself, so values come from it rather than from a sticky
                // query.
                refreshBatteryQuantity(intent);
            }
        }else if(action.equals(Intent.ACTION_BATTERY_LOW)){
            if(mBatteryChangedCallback!=null) {
                mBatteryChangedCallback.onLow();
            }
        }else if(action.equals(Intent.ACTION_BATTERY_OKAY)){
            if(mBatteryChangedCallback!=null) {
                mBatteryChangedCallback.onOkay();
            }
        }else if(action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)){
            // Not gated on a listener here; refreshAirPlaneMode checks its own callback and also
            // rechecks the SIM when airplane mode is off.
            refreshAirPlaneMode();
        }else if(action.equals(WifiManager.RSSI_CHANGED_ACTION)){
            // Raw RSSI, 0 if the extra is missing, which refreshWifiRSSI reduces to a level.
            int rssi =intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
            refreshWifiRSSI(rssi);
        }
        else if (action.equals("android.intent.action.ALARM_CHANGED")) {
            Log.e("ALARM","android.intent.action.ALARM_CHANGED....");
            // Defaults to false when the broadcast carries no such extra.
            boolean alarmSet = intent.getBooleanExtra("alarmSet",false);
            if(mAlarmChangedCallback!=null) {
                mAlarmChangedCallback.onAlarmChanged(alarmSet);
            }
        }
    }
    

    public static interface ITimeChangedListener {
        void onChanged(CharSequence time);
    }
    
    public static interface IAlarmChangedListener {
        void onAlarmChanged(boolean alarmSet);
    }
    
    public static interface IBatteryChangedListener {
        void onChanged(int percent);
        void onNotCharging(int percent);
        void onCharging();
        void onLow();
        void onFull();
        void onOkay();
    }
    
    public static interface IAirPlaneSwitchedListener {
        void onSwitched(boolean opened);
    }
    
    public static interface IWifiRSSIChangedListener {
        void onRSSIChanged(int level);
    }
    
    public static interface ISignalStrengthListener {
        void onSignalStrengthChanged(int level);
        void onNetworkTypeChanged(int state, int networkType);
        void onSimCardTest(boolean simCardInsertAndNoWarnings, int MCCandMNC);
    }
    
    /**
     * Lets one object take every status callback through setStatusBarListener.
     */
    public static interface IStatusBarListener extends ITimeChangedListener,
            IAlarmChangedListener,IBatteryChangedListener,IAirPlaneSwitchedListener,IWifiRSSIChangedListener,ISignalStrengthListener{
        
    }
    
    private ITimeChangedListener mTimeChangedCallback;
    private IAlarmChangedListener mAlarmChangedCallback;
    private IBatteryChangedListener mBatteryChangedCallback;
    private IAirPlaneSwitchedListener mAirPlaneSwitchedCallback;
    private IWifiRSSIChangedListener mWifiRSSIChangedCallback;
    private ISignalStrengthListener mSignalStrengthCallback;
    private MyPhoneStateListener mPhoneStateCallback;
    
    private SharedPreferences mSharedPreferences;
    
    public void setAlarmChangedListener(IAlarmChangedListener callback){
        mAlarmChangedCallback=callback;
        // Refreshes the time, not the alarm; refreshTime pushes only if a time listener is already
        // set.
        refreshTime();
    }

    public void setTimeChangedListener(ITimeChangedListener callback){
        mTimeChangedCallback=callback;
        refreshTime();
    }
    
    public void setBatteryChangedListener(IBatteryChangedListener callback) {
        mBatteryChangedCallback=callback;
        // A null intent makes refreshBatteryQuantity read the sticky battery broadcast for the
        // current state.
        refreshBatteryQuantity(null);
    }
    
    public void setAirPlaneSwitchedListener(IAirPlaneSwitchedListener callback) {
        mAirPlaneSwitchedCallback=callback;
        refreshAirPlaneMode();
    }
    
    public void setWifiRSSIChangedListener(IWifiRSSIChangedListener callback) {
        // Pushes nothing now; the first level arrives with the next RSSI broadcast.
        mWifiRSSIChangedCallback=callback;
    }
    
    public void setSignalStrengthListener(ISignalStrengthListener callback) {
        mSignalStrengthCallback=callback;
        // With null, nothing is refreshed; a queued recheck still fires once, finds no callback
        // and does not reschedule.
        if(mSignalStrengthCallback!=null) {
            refreshSimCardState();
        }
    }
    
    private boolean mIsStarted;
    
    public void startListening(){
        // Guards against registering twice, and lets stopListening unregister only a registered
        // receiver, since unregistering an unknown receiver throws.
        if(!mIsStarted) {
            mIsStarted=true;
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(
                    Context.TELEPHONY_SERVICE);
            // Only signal strength and data connection changes are subscribed; SIM state is polled
            // rather than listened for.
            tm.listen(mPhoneStateCallback, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS |
                    PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
            IntentFilter filters = new IntentFilter(Intent.ACTION_TIME_TICK);
            filters.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            filters.addAction(Intent.ACTION_BATTERY_CHANGED);
            filters.addAction(Intent.ACTION_BATTERY_LOW);
            filters.addAction(Intent.ACTION_BATTERY_OKAY);
            filters.addAction(WifiManager.RSSI_CHANGED_ACTION);
            filters.addAction("android.intent.action.ALARM_CHANGED");
            // Battery-changed is sticky, so registering delivers the current battery state
            // promptly.
            mContext.registerReceiver(StatusBarReceiver.this,filters);
        }
    }
    
    public void stopListening() {
        if(mIsStarted) {
            mIsStarted=false;
            mContext.unregisterReceiver(this);
            // Drops any queued SIM recheck so none runs after listening stops.
            mHandler.removeCallbacksAndMessages(null);
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(
                    Context.TELEPHONY_SERVICE);
            tm.listen(mPhoneStateCallback, PhoneStateListener.LISTEN_NONE);
        }
    }

    
    

    private void refreshWifiRSSI(Integer RSSI) {
        if(this.mWifiRSSIChangedCallback!=null) {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(
                    Context.WIFI_SERVICE);
            // Splits RSSI into 4 buckets, so listeners get 0 to 3; the null branch reads the
            // current connection, though onReceive always passes a value.
            int rssi=WifiManager.calculateSignalLevel(RSSI==null?wifiManager.getConnectionInfo().getRssi():RSSI, 4);
            mWifiRSSIChangedCallback.onRSSIChanged(rssi);
        }
    }
    
    private boolean is24Hour() {
        // Follows the system 12/24-hour setting only when this preference is true; otherwise the
        // clock is always 12-hour.
        if (mSharedPreferences.getBoolean("pref_key_statusbar_same_system_hour", false)) {
            return DateFormat.is24HourFormat(mContext);
        }
        return false;
    }
    
    private void refreshTime() {
        if(mTimeChangedCallback!=null){
            boolean is24HourFormat=is24Hour();
            if(is24HourFormat){
                mDateFormat.applyPattern("HH:mm");
            } else {
                mDateFormat.applyPattern("hh:mm a");
            }
            
            mDate.setTime(System.currentTimeMillis());
            String timeStr=mDateFormat.format(mDate);
            // Swaps the first "AM" and "PM" for the app's own strings; markers the locale prints
            // differently pass through unchanged.
            mTimeChangedCallback.onChanged(timeStr.replaceFirst("AM",mContext.getString(R.string.ios_am)).replaceFirst("PM",mContext.getString(R.string.ios_pm)));
        }
    }
    
    private void refreshBatteryQuantity(Intent batteryIntent) {
        if(mBatteryChangedCallback!=null) {
            if(batteryIntent==null) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // A null receiver registers nothing and returns the last sticky battery intent, or
                // null if there is none.
                batteryIntent = mContext.registerReceiver(null, filter);
            }
            if(batteryIntent==null) {
                return;
            }
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Example: level 45 with scale 50 gives 45*100/50 = 90; if this check fails, level
            // keeps its raw value, possibly -1, which onNotCharging then receives.
            if(level>=0 && scale>0) {
                level=(level * 100) / scale;
                mBatteryChangedCallback.onChanged(level);
            }
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            
            // Unknown or other status values fire no status callback, only the percentage above.
            switch(status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    mBatteryChangedCallback.onCharging();
                break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    mBatteryChangedCallback.onNotCharging(level);
                break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    mBatteryChangedCallback.onFull();
                break;
            }
        }
    }
    
    private void refreshAirPlaneMode() {
        if(mAirPlaneSwitchedCallback!=null){
            // Only a stored 1 counts as on; a missing setting reads as 0.
            boolean isEnabled = Settings.System.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
            mAirPlaneSwitchedCallback.onSwitched(isEnabled);
            // Airplane mode off means the radio may see the SIM again, so its state is rechecked.
            if(!isEnabled) {
                refreshSimCardState();
            }
        }
    }
    
    private Handler mHandler;
    
    /**
     * Replaces any queued check with one 6 s from now, so rechecks repeat every 6 s while a signal
     * listener is set and the SIM stays absent or unparsable; stopListening drops the queued one.
     */
    private void recheckSimCardAfterAWhile() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshSimCardState();
                
            }
        }, RECHECK_SIMCARD_INTERVAL);
    }
    
    private void refreshSimCardState() {
        if(mSignalStrengthCallback!=null) {
            TelephonyManager tm=(TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
            int state=tm.getSimState();
            boolean icc_card=tm.hasIccCard();
            // Absent needs both no ICC card and an absent or unknown state; for example, no ICC
            // card with SIM_STATE_READY takes the else branch.
            if(!icc_card && (TelephonyManager.SIM_STATE_ABSENT == state || state == TelephonyManager.SIM_STATE_UNKNOWN)){
                mSignalStrengthCallback.onSimCardTest(false, 0);
                recheckSimCardAfterAWhile();
            } else {
                int MCCMNC=0;
                try {
                    // An operator code that isn't a decimal int makes parseInt throw; the SIM is
                    // then still reported present with code 0, and a recheck is queued.
                    MCCMNC=Integer.parseInt(tm.getSimOperator());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    recheckSimCardAfterAWhile();
                }
                mSignalStrengthCallback.onSimCardTest(true, MCCMNC);
            }
        }
    }

    /**
     * Inner class that reads the outer mSignalStrengthCallback on each event, so swapping
     * listeners needs no re-registration with TelephonyManager.
     */
    public class MyPhoneStateListener extends PhoneStateListener {
        
        public static final int SIGNAL_STRENGTH_NONE_OR_UNKNOWN = 0;
        
        public static final int SIGNAL_STRENGTH_POOR = 1;
        
        public static final int SIGNAL_STRENGTH_MODERATE = 2;
        
        public static final int SIGNAL_STRENGTH_GOOD = 3;
        
        public static final int SIGNAL_STRENGTH_GREAT = 4;
        
        @Override
        public void onSignalStrengthsChanged(android.telephony.SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            int level;
            // GSM readings are mapped from ASU; anything else is treated as CDMA and mapped from
            // dBm and Ec/Io.
            if(signalStrength.isGsm()) {
                level=getGsmLevel(signalStrength.getGsmSignalStrength());
            }  else {
                level=getCdmaLevel(signalStrength.getCdmaDbm(),signalStrength.getCdmaEcio());
            }
            // The level is computed even with no listener and then discarded.
            if(mSignalStrengthCallback!=null){
                mSignalStrengthCallback.onSignalStrengthChanged(level);
            }
        }
        
        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            if(mSignalStrengthCallback!=null){
                mSignalStrengthCallback.onNetworkTypeChanged(state, networkType);
            }
        };
        
        /**
         * Maps a GSM ASU value to a signal level.
         */
        public int getGsmLevel(int asu){
            int level;// 0 ~ 4
            // Examples: ASU 99 gives 0, ASU 4 gives POOR (1), ASU 10 gives GOOD (3), ASU 12 or
            // more gives GREAT (4).
            if (asu <= 2 || asu == 99) {
                level = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
            } else if (asu >= 12) {
                level = SIGNAL_STRENGTH_GREAT;
            } else if (asu >= 8) {
                level = SIGNAL_STRENGTH_GOOD;
            } else if (asu >= 5) {
                level = SIGNAL_STRENGTH_MODERATE;
            } else {
                level = SIGNAL_STRENGTH_POOR;
            }
            
            return level;
        }
        
        /**
         * Maps CDMA dBm and Ec/Io values to a signal level, taking the lower of the two.
         */
        public int getCdmaLevel(int cdmaDbm,int cdmaEcio){
            int levelDbm;// 0 ~ 4
            // Each threshold is inclusive: exactly -75 dBm is GREAT, -76 is GOOD.
            if(cdmaDbm>=-75){
                levelDbm=SIGNAL_STRENGTH_GREAT;
            } else if(cdmaDbm>=-85){
                levelDbm=SIGNAL_STRENGTH_GOOD;
            } else if(cdmaDbm>=-95){
                levelDbm=SIGNAL_STRENGTH_MODERATE;
            } else if(cdmaDbm>=-100){
                levelDbm=SIGNAL_STRENGTH_POOR;
            } else {
                levelDbm=SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
            }
            
            int levelEcio;// 0 ~ 4
            if(cdmaEcio>=-90){
                levelEcio=SIGNAL_STRENGTH_GREAT;
            } else if(cdmaEcio>=-110){
                levelEcio=SIGNAL_STRENGTH_GOOD;
            } else if(cdmaEcio>=-130){
                levelEcio=SIGNAL_STRENGTH_MODERATE;
            } else if(cdmaEcio>=-150){
                levelEcio=SIGNAL_STRENGTH_POOR;
            } else {
                levelEcio=SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
            }
            // Example: -80 dBm gives GOOD (3) and Ec/Io -120 gives MODERATE (2), so the result is
            // 2.
            return levelDbm<levelEcio?levelDbm:levelEcio;
        }
    }

    /**
     * Passing null clears all six listeners; setAlarmChangedListener runs before the time listener
     * is set, so its time refresh pushes nothing to this listener, and the next setter's does.
     */
    public void setStatusBarListener(IStatusBarListener listener) {
        setAlarmChangedListener(listener);
        setTimeChangedListener(listener);
        setBatteryChangedListener(listener);
        setAirPlaneSwitchedListener(listener);
        setWifiRSSIChangedListener(listener);
        setSignalStrengthListener(listener);
    }
    
    
}
