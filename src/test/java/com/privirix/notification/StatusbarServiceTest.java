/*
 * Robolectric tests of the overlay status bar that StatusbarService adds through the window
 * manager. Each test builds the service, finds the bar among windows whose first child is a
 * StatusBar, then feeds it preferences, broadcasts, settings changes or a changed front task and
 * checks what it shows. setUp clears the static bar, observer and listener holders and puts a chat
 * app in front. start() re-lays the service's helper window as a device would, so tests that
 * expect a bar go through start() rather than building the service directly.
 */
package com.privirix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimetia.iosmodule.Ios7StatusBar;
import com.brimetia.iosmodule.IosStatusbarOnApp;
import com.brimetia.iosmodule.StatusBar;
import com.brimetia.iosmodule.utils.BlueToothUtils;
import com.brimetia.iosmodule.utils.WifiStatusReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatusbarServiceTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);

    @Before
    public void setUp() {
        // a new process: no bar and no listening left over from an earlier test
        StatusbarService.mIos = null;
        // Cleared by reflection using the field names, so renaming any of these fields breaks
        // setUp.
        ReflectionHelpers.setStaticField(StatusbarService.class, "mObserver", null);
        ReflectionHelpers.setStaticField(WifiStatusReceiver.class, "sInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(BlueToothUtils.class, "sInstances").clear();
        // Every test starts with com.example.chat in front, the package whose saved colour some
        // tests set.
        frontTask("com.example.chat");
    }

    /** A device always has a task in front. */
    private void frontTask(String pkg) {
        // Replaces the whole running task list with one task, so calling it again switches the
        // front app.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        ActivityManager am = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /**
     * Starts the service. Robolectric has no system status bar, so it lays the service's 1 px
     * helper window out as tall as the screen, which the service reads as a full-screen app in
     * front; a device lays it out below its status bar, as done here.
     */
    private ServiceController<StatusbarService> start() {
        // Only create() runs; onStartCommand is called only where a test calls startCommand.
        ServiceController<StatusbarService> service = Robolectric.buildService(StatusbarService.class).create();
        TestApps.idle();
        for (View view : TestApps.windows(mApp)) {
            // Matching the exact class View picks the plain helper windows and skips bar windows,
            // which are view groups.
            if (view.getClass() == View.class) {
                // Keeps the top at 0 and trims 50 px off the height, so a helper laid out 800 px
                // tall becomes 1 by 750. Dispatching the global layout runs any global-layout
                // listener on the helper without waiting for a real layout pass.
                view.layout(0, 0, 1, view.getHeight() - 50);
                view.getViewTreeObserver().dispatchOnGlobalLayout();
            }
        }
        TestApps.idle();
        return service;
    }

    private List<StatusBar> shownBars() {
        List<StatusBar> bars = new ArrayList<StatusBar>();
        for (View view : TestApps.windows(mApp)) {
            // A bar window is a view group holding the StatusBar as its first child; the list
            // keeps the window manager's add order.
            if (view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof StatusBar) {
                bars.add((StatusBar) ((ViewGroup) view).getChildAt(0));
            }
        }
        return bars;
    }

    private StatusBar shownBar() {
        List<StatusBar> bars = shownBars();
        // Returns the first bar, or null when none is shown; tests that expect exactly one check
        // shownBars().size().
        return bars.isEmpty() ? null : bars.get(0);
    }

    @Test
    public void theAppStartsTheBarUnlessTheRowIsOff() {
        ComponentName service = new ComponentName(mApp, StatusbarService.class);
        // The application's onCreate ran before this test and queued the service start; this
        // class's setUp does not clear that queue.
        assertEquals(service, shadowOf(mApp).getNextStartedService().getComponent());

        mPrefs.edit().putBoolean("pref_key_show_statusbar", false).commit();
        // Runs application start-up again after the row is turned off, so the preference is read
        // on each start-up.
        mApp.onCreate();
        assertNull(shadowOf(mApp).getNextStartedService());
    }

    private static int background(View view) {
        // Expects a plain colour background; any other drawable fails the cast.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void serviceShowsTheIos7BarOverOtherApps() {
        // The background preference is an #aarrggbb string, parsed to the same int the bar paints.
        mPrefs.edit().putString("pref_key_statusbar_background", "#ff336699").commit();
        ServiceController<StatusbarService> service = start();
        StatusBar bar = shownBar();
        assertTrue(bar instanceof Ios7StatusBar);
        assertEquals(0xff336699, background(bar));

        // Level 42 on a scale of 100 reaches the bar's battery label as 42%.
        mApp.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        TestApps.idle();
        assertEquals("42%", ((TextView) bar.findViewById(R.id.battery_percent)).getText().toString());

        service.destroy();
        assertNull(shownBar());
    }

    private int settingsObservers() {
        // Counts content observers registered on the system settings URI itself.
        return shadowOf(mApp.getContentResolver()).getContentObservers(Uri.parse("content://settings/system")).size();
    }

    @Test
    public void stoppedServiceLeavesNothingBehindAndStartsAgain() {
        ServiceController<StatusbarService> service = start();
        service.startCommand(0, 1);
        // After a start command, exactly one observer is registered on system settings.
        assertEquals(1, settingsObservers());
        TestApps.idleFor(1000);
        // The destroyed service's bar is kept to show that nothing updates it after destroy: a
        // colour saved for the front app afterwards leaves it black even after a second.
        StatusBar stopped = shownBar();
        service.destroy();
        assertTrue(TestApps.windows(mApp).isEmpty());
        assertEquals(0, settingsObservers());
        mPrefs.edit().putString("com.example.chat", "#ff112233").commit();
        TestApps.idleFor(1000);
        assertEquals(Color.BLACK, background(stopped));

        start();
        TestApps.idleFor(1000);
        // A fresh service finds the saved colour within a second and again registers exactly one
        // observer.
        assertEquals(0xff112233, background(shownBar()));
        assertEquals(1, settingsObservers());
    }

    @Test
    public void barHidesForAFullScreenAppInLandscape() {
        // Landscape stands for a full-screen app because start() is not used and the helper window
        // keeps its full height; the service then shows no bar.
        RuntimeEnvironment.setQualifiers("+land");
        Robolectric.buildService(StatusbarService.class).create();
        TestApps.idle();
        assertNull(shownBar());
    }

    @Test
    public void wifiAndBluetoothIconsFollowTheirBroadcasts() {
        // the settings screens' own bar listens while they are in front
        ActivityController<IosCommonSettingActivity> settings = Robolectric.buildActivity(IosCommonSettingActivity.class).setup();
        start();
        StatusBar bar = shownBar();
        // The settings screen is torn down after the service started, to check that its teardown
        // leaves the service bar shown and still updated by the broadcasts below.
        settings.pause().stop().destroy();
        assertEquals(bar, shownBar());
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi network plus a bluetooth STATE_ON broadcast show both icons; no active
        // network and STATE_OFF hide them with GONE.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        mApp.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        TestApps.idle();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.wifi_stat).getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.bluetooth_stat).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(null);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        mApp.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        TestApps.idle();
        assertEquals(View.GONE, bar.findViewById(R.id.wifi_stat).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.bluetooth_stat).getVisibility());
    }

    @Test
    public void classicRowRestartLeavesOneBarOfTheNewKind() {
        ServiceController<StatusbarService> first = start();
        assertTrue(shownBar() instanceof Ios7StatusBar);
        // what the Classic row runs: store the choice, stop the service, reset and start it again
        mPrefs.edit().putBoolean("pref_key_show_ios6_statusbar", true).commit();
        // reset() takes the old bar off screen at once, before the old service is destroyed; the
        // new service then shows exactly one bar, not of the iOS 7 kind.
        StatusbarService.reset();
        assertNull(shownBar());
        first.destroy();
        start();
        assertEquals(1, shownBars().size());
        assertFalse(shownBar() instanceof Ios7StatusBar);
    }

    @Test
    public void barTakesTheColourSavedForTheAppInFront() {
        // The per-app colour is stored with the front package's name as its key.
        mPrefs.edit().putString("com.example.chat", "#ff112233").commit();
        start();
        StatusBar bar = shownBar();
        TestApps.idleFor(1000);
        assertEquals(0xff112233, background(bar));

        // Switching the front task to a package with no saved colour turns the bar back to black
        // within a second, with no broadcast involved.
        frontTask("com.example.other");
        TestApps.idleFor(1000);
        assertEquals(Color.BLACK, background(bar));
    }

    @Test
    public void rotationAndGpsFollowTheSettings() {
        start();
        StatusBar bar = shownBar();
        Settings.System.putInt(mApp.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        // notifyChange on the setting's URI delivers the change to the service's settings
        // observer; auto-rotate on hides rotation_stat, and off shows it.
        mApp.getContentResolver().notifyChange(Uri.parse("content://settings/system/accelerometer_rotation"), null);
        TestApps.idle();
        assertEquals(View.GONE, bar.findViewById(R.id.rotation_stat).getVisibility());

        Settings.System.putInt(mApp.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        mApp.getContentResolver().notifyChange(Uri.parse("content://settings/system/accelerometer_rotation"), null);
        TestApps.idle();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.rotation_stat).getVisibility());
    }

    @Test
    public void noBarWhenTheUserTurnedItOff() {
        // With the show row off, the service builds no bar, even after the helper window's
        // relayout.
        mPrefs.edit().putBoolean("pref_key_show_statusbar", false).commit();
        start();
        assertNull(shownBar());
    }

    @Test
    public void inAppStatusBarShowsLiveWhenOnAndHidesWhenOff() {
        // Settings screens carry their own IosStatusbarOnApp, which takes battery broadcasts
        // itself and is GONE in a screen created after the row is turned off.
        IosCommonSettingActivity activity = Robolectric.setupActivity(IosCommonSettingActivity.class);
        View bar = activity.findViewById(R.id.statusbar);
        assertTrue(bar instanceof IosStatusbarOnApp);
        assertEquals(View.VISIBLE, bar.getVisibility());
        mApp.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 77)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        TestApps.idle();
        assertEquals("77%", ((TextView) bar.findViewById(R.id.battery_percent)).getText().toString());

        mPrefs.edit().putBoolean("pref_key_show_statusbar", false).commit();
        activity = Robolectric.setupActivity(IosCommonSettingActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.statusbar).getVisibility());
    }

    @Test
    public void testActivityIsABlankWindow() {
        // The dialog tests use TestActivity only as a host window, so it must set no content.
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
