/*
 * Robolectric tests for the app list activity that lets the user pick which apps raise alerts.
 * setUp installs two apps flagged as system apps and two that are not, and turns beta's alert on.
 * Each test then starts the activity, lets its queued work finish and reads the rows, the stored
 * <package>_alert preferences, the dialogs shown and the activities started. Accessibility stays
 * off unless a test turns it on, and that decides whether a choice is stored or the service is
 * asked for first.
 */
package com.privirix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The last argument marks system apps: the system list in the menu test shows exactly
        // these two.
        TestApps.install(mContext, "com.android.mms", "Messages", true);
        TestApps.install(mContext, "com.android.settings", "Settings", true);
        TestApps.install(mContext, "com.example.alpha", "Alpha", false);
        TestApps.install(mContext, "com.example.beta", "Beta", false);
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putBoolean("com.example.beta_alert", true).commit();
    }

    private RunningAppsActivity start() {
        RunningAppsActivity activity = Robolectric.setupActivity(RunningAppsActivity.class);
        // Lets the activity's queued work run before any rows are read.
        TestApps.idle();
        return activity;
    }

    private static ListView list(RunningAppsActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Creates the row views so that getChildAt can reach them.
        shadowOf(list).populateItems();
        return list;
    }

    private static String pkg(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.app_info)).getText().toString();
    }

    private static CheckBox box(ListView list, int row) {
        return (CheckBox) list.getChildAt(row).findViewById(R.id.alert_select);
    }

    private static boolean alert(Context context, String pkg) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(pkg + "_alert", false);
    }

    @Test
    public void startListsDownloadedAndMessageAppsEnabledFirst() {
        RunningAppsActivity activity = start();
        ListView list = list(activity);
        // The downloaded list holds the two non-system apps plus the message app, with settings
        // left out.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("com.android.mms", pkg(list, 0));
        assertEquals("com.example.beta", pkg(list, 1));
        // Enabled apps come first, the message app ahead of beta, then alpha.
        assertEquals("com.example.alpha", pkg(list, 2));
        assertEquals("Messages", ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText());
        assertTrue(box(list, 0).isChecked());
        assertTrue(box(list, 1).isChecked());
        assertFalse(box(list, 2).isChecked());
        // Starting the activity stores the message app's alert as on when nothing was stored for
        // it.
        assertTrue(alert(mContext, "com.android.mms"));
        RelativeLayout ads = (RelativeLayout) activity.findViewById(R.id.mainLayout);
        // The ad view is added as the first child of the main layout.
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    @Test
    public void messageAppDefaultDoesNotOverrideTheUsersChoice() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putBoolean("com.android.mms_alert", false).commit();
        ListView list = list(start());
        // A stored false for the message app is kept, and the app loses its top place to beta.
        assertEquals("com.example.beta", pkg(list, 0));
        assertFalse(alert(mContext, "com.android.mms"));
    }

    @Test
    public void alertCheckboxIsStoredWhenTheServiceIsOn() {
        TestApps.enableAccessibility(mContext);
        ListView list = list(start());
        // Clicking a row toggles that app's alert and its checkbox.
        shadowOf(list).performItemClick(2);
        assertTrue(alert(mContext, "com.example.alpha"));
        assertTrue(box(list, 2).isChecked());
        box(list, 1).performClick();
        // Clicking the checkbox itself also toggles the alert, here clearing beta.
        assertFalse(alert(mContext, "com.example.beta"));
    }

    @Test
    public void alertCheckboxAsksForTheServiceWhenItIsOff() {
        RunningAppsActivity activity = start();
        ListView list = list(activity);
        ShadowAlertDialog.reset();
        shadowOf(list).performItemClick(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.accessibility_title), shadowOf(dialog).getTitle().toString());
        assertFalse(box(list, 2).isChecked());
        // The key is not even written as false while the service is off.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mContext).contains("com.example.alpha_alert"));
    }

    @Test
    public void optionsMenuSwitchesBetweenDownloadedAndSystemApps() {
        TestApps.enableAccessibility(mContext);
        RunningAppsActivity activity = start();
        // Menu item 101 switches to system apps and 100 switches back to downloaded ones.
        shadowOf(activity).clickMenuItem(101);
        ListView list = list(activity);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("com.android.mms", pkg(list, 0));
        assertEquals("com.android.settings", pkg(list, 1));
        shadowOf(activity).clickMenuItem(100);
        assertEquals(3, list(activity).getAdapter().getCount());
    }

    @Test
    public void accessibilityPromptAtStartOpensTheSettings() {
        RunningAppsActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.accessibility_title), shadowOf(dialog).getTitle().toString());
        // The positive button opens the accessibility settings screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApps.idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void noAccessibilityPromptWhenTheServiceIsOn() {
        TestApps.enableAccessibility(mContext);
        start();
        // Relies on ShadowAlertDialog being cleared between tests, since no reset is made here.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newerOnlineVersionShowsTheUpdateDialog() {
        TestApps.enableAccessibility(mContext);
        TestApps.online(mContext, "lastest_version", "2");
        RunningAppsActivity activity = start();
        // The update check shows nothing at start; its dialog only appears once 500 ms of looper
        // time have passed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        TestApps.idleFor(500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Found new update!", shadowOf(dialog).getTitle().toString());
        ((CheckBox) shadowOf(dialog).getView().findViewById(R.id.update_ignore)).setChecked(true);
        // Ticking ignore stores a flag keyed by the offered version at once, before any button is
        // pressed.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean("pref_update_check_ignore_2", false));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApps.idle();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The positive button opens the app's store page with ACTION_VIEW.
        assertEquals("http://market.android.com/details?id=com.privirix.notification", rate.getDataString());
    }

    @Test
    public void noUpdateDialogForTheSameVersionAnIgnoredOneOrNone() {
        TestApps.enableAccessibility(mContext);
        start();
        TestApps.idleFor(500);
        // With no online version set, no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        TestApps.online(mContext, "lastest_version", "1");
        start();
        TestApps.idleFor(500);
        // An online version of 1 gives no dialog; the test name treats it as the installed
        // version.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        TestApps.online(mContext, "lastest_version", "3");
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putBoolean("pref_update_check_ignore_3", true).commit();
        start();
        TestApps.idleFor(500);
        // A newer version already marked as ignored is not offered again.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void paidUserSeesNoAd() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putBoolean(MessageSettingActivity.BUY_CHECK, true).commit();
        // A stored purchase hides the whole ad layout.
        assertEquals(View.GONE, start().findViewById(R.id.mainLayout).getVisibility());
    }
}
