/*
 * Robolectric tests for the status bar views and their broadcast receiver. show inflates a bar
 * into the test activity, hooks it to a new receiver and starts listening. Each send broadcasts an
 * intent and then runs the main looper, because the bar applies updates as posted tasks; only
 * after that are its text, visibility and image resources checked. Preferences, system settings
 * and the telephony or wifi shadows are set before a broadcast or a direct listener call to steer
 * what the bar shows.
 */
package com.brimetia.iosmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimetia.iosmodule.ios7.Ios7CustomSbBattery;
import com.brimetia.iosmodule.ios7.Ios7CustomSignalView;
import com.brimetia.iosmodule.ios7.Ios7TtfFontTextView;
import com.privirix.notification.TestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusBarTest {
    private Activity mActivity;
    private StatusBarReceiver mReceiver;

    @Before
    public void setUp() {
        mActivity = Robolectric.setupActivity(TestActivity.class);
    }

    /** Inflates the bar into a window (its updates are posted) and starts the receiver on it. */
    private StatusBar show(int layout) {
        StatusBar bar = (StatusBar) LayoutInflater.from(mActivity).inflate(layout, null);
        mActivity.setContentView(bar);
        // Kept in a field so the test that built it can call stopListening at its end.
        mReceiver = new StatusBarReceiver(mActivity);
        mReceiver.setStatusBarListener(bar);
        mReceiver.startListening();
        idle();
        return bar;
    }

    private static void idle() {
        // Runs the tasks due on the main looper; without this step posted updates are not yet
        // visible.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(Intent intent) {
        mActivity.sendBroadcast(intent);
        idle();
    }

    private static Intent battery(int level, int status) {
        // With a scale of 100 the level is the percentage itself, so a level of 57 should read as
        // 57%.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    private static int imageRes(StatusBar bar, int id) {
        return shadowOf(((ImageView) bar.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void ios7BarFollowsTheBroadcasts() {
        StatusBar bar = show(R.layout.ios7_statusbar);
        // Right after start the clock is filled in, in the 12-hour form with an AM or PM suffix.
        assertTrue(text(bar, R.id.timer).matches("\\d\\d:\\d\\d (AM|PM)"));

        send(battery(57, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals("57%", text(bar, R.id.battery_percent));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.charging_stat).getVisibility());
        send(battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // The same level with a discharging status hides the charging icon again.
        assertEquals(View.GONE, bar.findViewById(R.id.charging_stat).getVisibility());

        send(new Intent("android.intent.action.ALARM_CHANGED").putExtra("alarmSet", true));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.alarm_stat).getVisibility());

        // The bar is told wifi is connected before the signal strength change arrives.
        bar.onConnected(true);
        ShadowWifiManager.setSignalLevelInPercent(0.4f);
        // With the shadow reporting 0.4 of full strength, the expected image is wifi_signal_1.
        send(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -80));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.wifi_stat).getVisibility());
        assertEquals(R.drawable.sb_ios6_white_wifi_signal_1, imageRes(bar, R.id.wifi_stat));

        // a device hands the moved System key on to Global; Robolectric keeps the tables apart
        Settings.System.putInt(mActivity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        send(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        // In airplane mode the operator name is hidden and the signal slot shows the flight image.
        assertEquals(View.GONE, bar.findViewById(R.id.operator_name).getVisibility());
        assertEquals(R.drawable.sb_ios7_white_flaight, imageRes(bar, R.id.signal_strength));
        mReceiver.stopListening();
    }

    @Test
    public void batteryLowAndOkayReachTheListener() {
        // Records callbacks in arrival order, so the assert also checks that low came before okay.
        final List<String> heard = new ArrayList<String>();
        mReceiver = new StatusBarReceiver(mActivity);
        mReceiver.setBatteryChangedListener(new StatusBarReceiver.IBatteryChangedListener() {
            public void onChanged(int precent) {}
            public void onNotCharging(int precent) {}
            public void onCharging() {}
            public void onLow() { heard.add("low"); }
            public void onFull() {}
            public void onOkay() { heard.add("okay"); }
        });
        mReceiver.startListening();
        send(new Intent(Intent.ACTION_BATTERY_LOW));
        send(new Intent(Intent.ACTION_BATTERY_OKAY));
        assertEquals(Arrays.asList("low", "okay"), heard);
        mReceiver.stopListening();
    }

    @Test
    public void ios7ViewsMadeInCodeMeasureAndDraw() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888));
        Ios7CustomSbBattery battery = new Ios7CustomSbBattery(mActivity);
        // Gives the battery a level to draw: 50 of a scale of 100, not charging.
        battery.setBatteryLevel(50, 100, false);
        View[] views = { new Ios7CustomSignalView(mActivity), battery, new Ios7TtfFontTextView(mActivity) };
        for (View view : views) {
            // Width is left unspecified and height is fixed at 20 pixels, so a positive width can
            // only come from the view's own measuring.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 100, 20);
            // The text view is only required to measure and draw without throwing.
            view.draw(canvas);
        }
        assertTrue(views[0].getMeasuredWidth() > 0);
        assertTrue(battery.getMeasuredWidth() > 0);
    }

    @Test
    public void ios6BarPicksTheBatteryImageByLevel() {
        StatusBar bar = show(R.layout.ios_statusbar);
        send(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals("50%", text(bar, R.id.battery_percent));
        // Half charge while discharging maps to the battery_4 image.
        assertEquals(R.drawable.ios6_white_battery_4, imageRes(bar, R.id.battery));
        send(battery(37, BatteryManager.BATTERY_STATUS_CHARGING));
        // While charging, the image is the charging one whatever the level, here 37.
        assertEquals(R.drawable.ios6_white_battery_chargin, imageRes(bar, R.id.battery));
        send(battery(100, BatteryManager.BATTERY_STATUS_FULL));
        assertEquals(R.drawable.ios6_white_battery_charginok, imageRes(bar, R.id.battery));
        // A time tick refreshes the clock, which stays in 12-hour form.
        send(new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(text(bar, R.id.timer).matches("\\d\\d:\\d\\d (AM|PM)"));
    }

    @Test
    public void timeFollowsTheSystem24HourSettingOnlyWhenAsked() {
        Settings.System.putString(mActivity.getContentResolver(), Settings.System.TIME_12_24, "24");
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                .putBoolean("pref_key_statusbar_same_system_hour", false).commit();
        // Though the system is set to 24 hours, with this preference false the bar keeps its
        // 12-hour form.
        StatusBar bar = show(R.layout.ios_statusbar);
        assertTrue(text(bar, R.id.timer).matches("\\d\\d:\\d\\d (AM|PM)"));

        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                .putBoolean("pref_key_statusbar_same_system_hour", true).commit();
        // The preference is read again on the next tick, which now switches the clock to 24 hours
        // without a suffix.
        send(new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(text(bar, R.id.timer).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void operatorNameComesFromTheSimCustomNameOrNoSim() {
        TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        StatusBar bar = show(R.layout.ios_statusbar);
        // With no SIM, the no-SIM text replaces the operator name and the signal bars are hidden.
        assertEquals(mActivity.getString(R.string.ios_no_simcard), text(bar, R.id.operator_name));
        assertEquals(View.GONE, bar.findViewById(R.id.signal_strength).getVisibility());

        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                .putString("pref_key_simcard_name", "ABCDEFGHIJK").commit();
        bar.onSimCardTest(false, 0);
        idle();
        // A custom SIM name of 11 characters is cut to its first nine.
        assertEquals("ABCDEFGHI", text(bar, R.id.operator_name));

        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                .remove("pref_key_simcard_name").commit();
        bar.onSimCardTest(true, 46001);
        idle();
        // With the custom name removed, a present SIM with code 46001 shows the operator string
        // the bar picks for that code, and the signal bars are visible again.
        assertEquals(mActivity.getString(R.string.ios_ch_unicom), text(bar, R.id.operator_name));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.signal_strength).getVisibility());
    }

    @Test
    public void signalLevelsFromGsmAndCdma() {
        StatusBarReceiver.MyPhoneStateListener listener =
                new StatusBarReceiver(mActivity).new MyPhoneStateListener();
        assertEquals(0, listener.getGsmLevel(2));
        // 99 reads as no signal, the same as the low value 2.
        assertEquals(0, listener.getGsmLevel(99));
        assertEquals(1, listener.getGsmLevel(4));
        assertEquals(2, listener.getGsmLevel(5));
        assertEquals(3, listener.getGsmLevel(8));
        assertEquals(4, listener.getGsmLevel(12));
        assertEquals(4, listener.getCdmaLevel(-75, -90));
        // A strong first value with a weak second one is expected to give only level 1.
        assertEquals(1, listener.getCdmaLevel(-80, -140));
        assertEquals(0, listener.getCdmaLevel(-101, -90));
    }
}
