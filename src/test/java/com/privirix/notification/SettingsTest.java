/*
 * Robolectric tests that drive the notification settings screen the way a user reaches it. open()
 * starts the launcher activity, clicks its settings button and builds MessageSettingActivity from
 * the intent that click produced. The row helpers find a row by its title string id in every group
 * of the screen, tap it through its ListView, and read its footer label or check box. Each test
 * then checks the effect of a tap as stored preferences, started activities, dialogs, or service
 * start and stop intents. mActivity and mController are set only by open(), so every helper needs
 * open() to have run first.
 */
package com.privirix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brimetia.iosmodule.CommonSettingInfo;
import com.brimetia.iosmodule.IosmoduleListContainer;
import com.brimetia.iosmodule.SettingsController;
import com.common.keyboard.colorpicker.ColorPickerDialog;
import com.google.android.gms.ads.AdView;
import com.privirix.notification.ios.brimeTiaPopMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Default shared preferences, the store the asserted keys such as pref_key_sound_enable are
     * read from; tests write to it before open() to stand for choices the user already made.
     */
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
    private ActivityController<MessageSettingActivity> mController;
    private MessageSettingActivity mActivity;

    @Before
    public void setUp() {
        // Each test starts as a fresh process would, so static state held by the settings
        // controller is reloaded before any screen reads it.
        SettingsController.reload();
        StatusbarService.mIos = null; // a new process: no bar left over from an earlier test
        // Emptying the queue here means nextStarted() and nextStopped() return only the service
        // intents that tapping a row causes.
        shadowOf(mApp).clearStartedServices(); // the bar the app started for itself
    }

    /** Opens the settings the way the launcher's Settings button does. */
    private MessageSettingActivity open() {
        // Setup runs create, start and resume on the launcher, so its settings button is laid out
        // and clickable.
        RunningAppsActivity launcher = Robolectric.setupActivity(RunningAppsActivity.class);
        launcher.findViewById(R.id.menu_setting).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // The next started activity must be MessageSettingActivity; its intent, extras included,
        // is reused below so the screen opens with what the launcher sends.
        assertEquals(MessageSettingActivity.class.getName(), intent.getComponent().getClassName());
        mController = Robolectric.buildActivity(MessageSettingActivity.class, intent).setup();
        mActivity = mController.get();
        // Advances the main looper clock 200 ms so that work the screen posted with a delay during
        // setup has run before rows are read.
        TestApps.idleFor(200);
        return mActivity;
    }

    private IosmoduleListContainer group(int index) {
        // Children of linearContainer are the setting groups in screen order, with index 0 at the
        // top; a child that is not an IosmoduleListContainer fails the cast.
        return (IosmoduleListContainer) ((ViewGroup) mActivity.findViewById(R.id.linearContainer)).getChildAt(index);
    }

    private int groupCount() {
        return ((ViewGroup) mActivity.findViewById(R.id.linearContainer)).getChildCount();
    }

    /** The row view of the titled row, in whichever group holds it. */
    private View row(int titleId) {
        TestApps.idle(); // the rows as the screen last laid them out
        for (int g = 0; g < groupCount(); g++) {
            ListView list = group(g).getListView();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Matches on the adapter item's title id, so if two rows share an id, the first
                // group and position holding it wins.
                if (((CommonSettingInfo) list.getAdapter().getItem(i)).getTitleId() == titleId) {
                    // Adapter position i is used as a child index, which holds only while the list
                    // shows every row from position 0 without recycling; a longer, scrolled list
                    // would give the wrong view or null.
                    return list.getChildAt(i);
                }
            }
        }
        // Names the missing row by its resolved title, so a failure shows which row the screen
        // lacks.
        throw new AssertionError("no row " + mApp.getString(titleId));
    }

    private void tap(int titleId) {
        View row = row(titleId);
        ListView list = (ListView) row.getParent();
        // performItemClick takes the row's index among the list's children, which row() made equal
        // to its adapter position; the idle afterwards runs what the click posted for now but not
        // delayed work, which tests wait for with idleFor.
        shadowOf(list).performItemClick(list.indexOfChild(row));
        TestApps.idle();
    }

    private String value(int titleId) {
        // The footer label holds the row's current value; the tests expect long values cut to nine
        // characters plus "...", so "Carrier Name X" shows as "Carrier N...".
        return ((TextView) row(titleId).findViewById(R.id.label_footer)).getText().toString();
    }

    private boolean toggle(int titleId) {
        // Reads the row's check box rather than the preference, so a test can check that the two
        // agree.
        return ((CheckBox) row(titleId).findViewById(R.id.toggle_footer)).isChecked();
    }

    private String description(int index) {
        // Child 1 of a group container is its description TextView.
        return ((TextView) group(index).getChildAt(1)).getText().toString();
    }

    @Test
    public void settingsShowTheFourGroupsWithTheirValues() {
        // With no stored choices: four groups, six rows in the top one, and the bottom description
        // drawn in blue. The accessibility row reads Off because no accessibility service is
        // enabled, and an unpaid user gets the ad as the first child of mainLayout.
        open();
        assertEquals(4, groupCount());
        assertEquals(mApp.getString(R.string.pref_notify_alert_desc), description(0));
        assertEquals(mApp.getString(R.string.pref_summary_pro), description(3));
        assertEquals(Color.BLUE, ((TextView) group(3).getChildAt(1)).getCurrentTextColor());
        assertEquals(6, group(0).getListView().getAdapter().getCount());
        assertEquals("Off", value(R.string.pref_title_notify_alert_enable));
        assertTrue(toggle(R.string.pref_title_show_statusbar));
        assertFalse(toggle(R.string.pref_title_show_ios6_statusbar));
        // "White Fla" is nine characters, so a longer theme name gets the ellipsis; a short name
        // such as WP8 is shown whole.
        assertEquals("White Fla...", value(R.string.pref_title_theme_setting));
        assertEquals("#00000000", value(R.string.pref_title_notify_popup_bk));
        assertTrue(((ViewGroup) mActivity.findViewById(R.id.mainLayout)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void defaultsDoNotReplaceTheUsersChoices() {
        // Written before open(), so the screen finds these keys already set; the unset popup row
        // still shows its default, on.
        mPrefs.edit().putBoolean("pref_key_sound_enable", false).putString("pref_key_theme_value", "WP8").commit();
        open();
        assertFalse(toggle(R.string.pref_title_sound_enable));
        assertTrue(toggle(R.string.pref_title_popup_enable));
        assertEquals("WP8", value(R.string.pref_title_theme_setting));
    }

    @Test
    public void paidUserGetsTheProGroupAndNoAd() {
        // BUY_CHECK marks the user as paid: the top group keeps six rows but starts with the pro
        // list's first entry, and the whole ad layout is GONE.
        mPrefs.edit().putBoolean(MessageSettingActivity.BUY_CHECK, true).commit();
        open();
        assertEquals(6, group(0).getListView().getAdapter().getCount());
        assertEquals(SettingsController.getInstance(mApp).getSettingInfoList(R.array.statusbar_notify_alert_pro).get(0),
                group(0).getListView().getAdapter().getItem(0));
        assertEquals(View.GONE, mActivity.findViewById(R.id.mainLayout).getVisibility());
    }

    @Test
    public void onlinePublishAllowFalseHidesTheAd() {
        // An online configuration value of publish-allow false hides the ad layout the same way a
        // purchase does.
        TestApps.online(mApp, "publish-allow", "false");
        open();
        assertEquals(View.GONE, mActivity.findViewById(R.id.mainLayout).getVisibility());
    }

    @Test
    public void toggleRowsStoreTheirPrefAndPreview() {
        open();
        // The banner row starts off, so one tap stores true and the check box is redrawn to match.
        tap(R.string.pref_title_banner_enable);
        assertTrue(mPrefs.getBoolean("pref_key_banner_enable", false));
        assertTrue(toggle(R.string.pref_title_banner_enable));

        tap(R.string.pref_title_vibrate_enable);
        assertTrue(mPrefs.getBoolean("pref_key_vibrate_enable", false));
        Vibrator vibrator = (Vibrator) mApp.getSystemService(Application.VIBRATOR_SERVICE);
        // The vibrate row also previews itself with a 500 ms vibration, read back from the shadow
        // vibrator.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Every data source is reported as a 60000 ms clip with no preparation delay, so a preview
        // player can prepare and start; the create listener collects each player's shadow in
        // creation order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        tap(R.string.pref_title_sound_enable);
        // The sound row starts a preview player on the tap and flips its stored default, true, to
        // false.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertFalse(mPrefs.getBoolean("pref_key_sound_enable", true));
        assertFalse(toggle(R.string.pref_title_sound_enable));
    }

    private ComponentName nextStarted() {
        // Pops the next service start intent from the application's queue, or returns null when
        // the queue is empty; each call consumes one entry.
        Intent intent = shadowOf(mApp).getNextStartedService();
        return intent == null ? null : intent.getComponent();
    }

    private ComponentName nextStopped() {
        // Works like nextStarted(), on the queue of stopped services.
        Intent intent = shadowOf(mApp).getNextStoppedService();
        return intent == null ? null : intent.getComponent();
    }

    @Test
    public void showStatusBarRowStopsAndStartsTheService() {
        ComponentName service = new ComponentName(mApp, StatusbarService.class);
        open();
        // Turning the bar off and on acts on the service only after a delay: the start intent is
        // absent right after the second tap and appears once the looper clock has moved 300 ms.
        tap(R.string.pref_title_show_statusbar);
        assertFalse(mPrefs.getBoolean("pref_key_show_statusbar", true));
        TestApps.idleFor(300);
        assertEquals(service, nextStopped());

        tap(R.string.pref_title_show_statusbar);
        assertNull(nextStarted());
        TestApps.idleFor(300);
        assertEquals(service, nextStarted());
    }

    @Test
    public void hourAndIos6RowsRestartTheService() {
        ComponentName service = new ComponentName(mApp, StatusbarService.class);
        open();
        // The 24-hour and classic rows restart the service at once, a stop then a start, with no
        // wait. The hour row's default is true, so one tap stores false.
        tap(R.string.pref_title_enable_24h_format);
        assertFalse(mPrefs.getBoolean("pref_key_statusbar_same_system_hour", true));
        assertEquals(service, nextStopped());
        assertEquals(service, nextStarted());

        tap(R.string.pref_title_show_ios6_statusbar);
        assertTrue(mPrefs.getBoolean("pref_key_show_ios6_statusbar", false));
        assertEquals(service, nextStopped());
        assertEquals(service, nextStarted());

        // With the bar turned off in preferences, tapping the classic row leaves the service
        // alone, and neither queue gets an entry.
        mPrefs.edit().putBoolean("pref_key_show_statusbar", false).commit();
        tap(R.string.pref_title_show_ios6_statusbar);
        assertNull(nextStopped());
        assertNull(nextStarted());
    }

    @Test
    public void customSimNameDialogStoresResetsAndRestartsTheBar() {
        open();
        // The SIM name row opens an AlertDialog whose view is an EditText; OK stores the text,
        // shows it shortened in the footer and restarts the service.
        tap(R.string.pref_title_custom_simcard);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Carrier Name X");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApps.idle();
        assertEquals("Carrier Name X", mPrefs.getString("pref_key_simcard_name", ""));
        assertEquals("Carrier N...", value(R.string.pref_title_custom_simcard));
        assertEquals(StatusbarService.class.getName(), nextStopped().getClassName());
        assertEquals(StatusbarService.class.getName(), nextStarted().getClassName());

        tap(R.string.pref_title_custom_simcard);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApps.idle();
        // Cancel resets the name: the key is stored as an empty string, not removed, which the
        // null default proves.
        assertEquals("", mPrefs.getString("pref_key_simcard_name", null));
    }

    @Test
    public void colourAndAccessibilityRows() {
        open();
        // The alert background row opens the colour picker; its OK button stores the colour as an
        // #aarrggbb string under pref_key_notifybar_bkcolor.
        tap(R.string.pref_title_notify_alert_bk);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        picker.findViewById(com.common.keyboard.colorpicker.R.id.ok).performClick();
        assertEquals("#ff000000", mPrefs.getString("pref_key_notifybar_bkcolor", null));

        // The accessibility row opens the system accessibility settings instead of switching
        // itself. The label changes only after pause, enabling the service and resume, so the row
        // is read again on resume.
        tap(R.string.pref_title_notify_alert_enable);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(mActivity).getNextStartedActivity().getAction());
        mController.pause();
        TestApps.enableAccessibility(mApp);
        mController.resume();
        assertEquals("On", value(R.string.pref_title_notify_alert_enable));
    }

    @Test
    public void themeRowShowsTheThemeChosenInTheList() {
        open();
        // The theme value is picked in ListChoiceActivity, built here from the intent the tap
        // produced; position 2 is chosen and back closes it, and the settings row then shows the
        // chosen theme.
        tap(R.string.pref_title_theme_setting);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        // Paused first, as the settings screen is when the list screen covers it.
        mController.pause();
        ListChoiceActivity choice = Robolectric.buildActivity(ListChoiceActivity.class, intent).setup().get();
        shadowOf(ListChoiceTest.list(choice)).performItemClick(2);
        choice.onBackPressed();
        mController.resume();
        assertEquals("WP8", value(R.string.pref_title_theme_setting));
    }

    @Test
    public void bannerTestShowsTheNotifyBarForTwoSeconds() {
        open();
        int before = TestApps.windows(mApp).size();
        // The banner test adds one window, the notification bar, at the end of the window
        // manager's list and removes it after 2000 ms of looper time.
        tap(R.string.pref_title_banner_test);
        assertEquals(before + 1, TestApps.windows(mApp).size());
        View bar = TestApps.windows(mApp).get(before);
        assertEquals("Notification", ((TextView) bar.findViewById(R.id.ios_notify_title)).getText().toString());
        TestApps.idleFor(2000);
        assertEquals(before, TestApps.windows(mApp).size());
    }

    @Test
    public void popupTestOpensThePopupWithTheSampleText() {
        open();
        // The popup test row starts brimeTiaPopMessage with a fixed subject and content that
        // begins with the buy-pro summary text.
        tap(R.string.pref_title_popup_test);
        Intent popup = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(brimeTiaPopMessage.class.getName(), popup.getComponent().getClassName());
        assertEquals("Popup test", popup.getStringExtra("subject"));
        assertTrue(popup.getStringExtra("content").startsWith(mApp.getString(R.string.pref_summary_buy_pro_ad)));
    }

    @Test
    public void buyProRatesWithoutThePlayStoreAndStaysUnpaidWithIt() {
        open();
        // Without the store's package installed, the buy row starts an intent for the app's store
        // listing.
        tap(R.string.pref_title_buy_pro_ad);
        Intent rate = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("http://market.android.com/details?id=com.privirix.notification", rate.getDataString());

        // Once the store's package is installed as a system app, the same tap starts nothing,
        // buyTest still reports unpaid and the screen stays open.
        TestApps.install(mApp, "com.android.vending", "Play Store", true);
        tap(R.string.pref_title_buy_pro_ad);
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertFalse(MessageSettingActivity.buyTest(mApp, false));
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void moreSuggestRowOpensTheSuggestedApps() {
        open();
        tap(R.string.pref_title_more_suggest);
        assertEquals(MoreSuggestappActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }
}
