/*
 * Drives the list-choice and suggested-apps screens under Robolectric and checks what they show
 * and what they save in default shared preferences. Each choice test builds the choice activity
 * from an intent, either the one a settings row starts (via rowIntent) or one filled in by hand.
 * It then reads the rows of the first list container, taps rows and checks which row shows its
 * check image and which values land in preferences. The suggested-apps screen is fed by a stored
 * online config and shows no list when that config is missing or is not JSON.
 */
package com.privirix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brimetia.iosmodule.CommonSettingInfo;
import com.brimetia.iosmodule.IosmoduleListContainer;
import com.brimetia.iosmodule.SettingsController;
import com.common.keyboard.colorpicker.ColorPickerDialog;
import com.privirix.notification.cb.ShowChoiceListCb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ListChoiceTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The same default preference store the screens read and write, so tests can seed values
     * before an activity starts and read the saved choice afterwards.
     */
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);

    @Before
    public void setUp() {
        // Runs before every test and ahead of any rowIntent call, so getInstance there works from
        // a reloaded controller rather than one an earlier test left behind.
        SettingsController.reload();
    }

    /** The intent the settings row with this title starts. */
    private Intent rowIntent(int titleId) {
        Activity settings = Robolectric.setupActivity(MessageSettingActivity.class);
        // Lets 200 ms of work that the settings screen posted after setup run before its rows are
        // read.
        TestApps.idleFor(200);
        SettingsController controller = SettingsController.getInstance(settings);
        // The theme title picks row 0 of statusbar_notify_extra and any other title picks row 1;
        // the assert below fails at once if that array's order no longer matches.
        CommonSettingInfo row = (CommonSettingInfo) controller.getSettingInfoList(R.array.statusbar_notify_extra)
                .get(titleId == R.string.pref_title_theme_setting ? 0 : 1);
        assertEquals(titleId, row.getTitleId());
        // Clicking the row's callback is what starts the choice screen, so the next started
        // activity is the intent the tests then build ListChoiceActivity from.
        row.getCallback().onClick(settings, row, null);
        return shadowOf(settings).getNextStartedActivity();
    }

    /**
     * Returns null when the container holds no list, which the suggested-apps tests rely on;
     * populateItems makes the adapter's rows exist as children so getChildCount and getChildAt see
     * them.
     */
    static ListView list(Activity activity) {
        ViewGroup groups = (ViewGroup) activity.findViewById(R.id.linearContainer);
        if (groups.getChildCount() == 0) {
            return null;
        }
        ListView list = ((IosmoduleListContainer) groups.getChildAt(0)).getListView();
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * Joins every row's header text with a ';' after each, for example "Classic;White Flat;WP8;".
     */
    private static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(((TextView) list.getChildAt(i).findViewById(R.id.header)).getText()).append(';');
        }
        return titles.toString();
    }

    /**
     * Index of the single row whose check image is visible, or -1 if none is; the inner assert
     * fails the test as soon as a second visible check is found.
     */
    private static int checked(ListView list) {
        int checked = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.body_image).getVisibility() == View.VISIBLE) {
                assertEquals(-1, checked);
                checked = i;
            }
        }
        return checked;
    }

    private static void tap(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        // Repopulates so that checked and titles read the rows as redrawn after the click.
        shadowOf(list).populateItems();
    }

    @Test
    public void themeListMarksTheSavedThemeAndSavesTheChoice() {
        ListChoiceActivity activity = Robolectric.buildActivity(ListChoiceActivity.class,
                rowIntent(R.string.pref_title_theme_setting)).setup().get();
        ListView list = list(activity);
        assertEquals("Classic;White Flat;WP8;", titles(list));
        // With nothing saved yet, row 1 is the one marked.
        assertEquals(1, checked(list));

        // Picking row 2 stores its name, a popup background colour and the theme-changed flag;
        // picking row 1 afterwards writes a different colour.
        tap(list, 2);
        assertEquals("WP8", mPrefs.getString("pref_key_theme_value", null));
        assertEquals(2, checked(list));
        assertEquals("#ff1fafff", mPrefs.getString("pref_key_notifypopup_bkcolor", null));
        assertTrue(mPrefs.getBoolean("pref_key_theme_changed_flag", false));

        tap(list, 1);
        assertEquals("#00000000", mPrefs.getString("pref_key_notifypopup_bkcolor", null));
    }

    @Test
    public void unknownSavedValueMarksTheLastEntry() {
        // A saved value that matches no entry leaves the last entry, index 2, marked.
        mPrefs.edit().putString("pref_key_theme_value", "Something else").commit();
        ListChoiceActivity activity = Robolectric.buildActivity(ListChoiceActivity.class,
                rowIntent(R.string.pref_title_theme_setting)).setup().get();
        assertEquals(2, checked(list(activity)));
    }

    @Test
    public void popupBackgroundCustomOpensThePickerAndIsNeverSaved() {
        ListChoiceActivity activity = Robolectric.buildActivity(ListChoiceActivity.class,
                rowIntent(R.string.pref_title_notify_popup_bk)).setup().get();
        ListView list = list(activity);
        assertEquals("Blue;Red;Yellow;Green;Purple;Custom;", titles(list));
        // Before any choice, Custom (the last entry, index 5) is the one marked.
        assertEquals(5, checked(list));

        tap(list, 1);
        assertEquals("#ffff1e77", mPrefs.getString("pref_key_notifypopup_bkcolor", null));
        assertEquals(1, checked(list));

        // Tapping Custom opens the colour picker and leaves the stored colour alone, and
        // confirming the picker with its OK view still leaves it unchanged.
        tap(list, 5);
        assertEquals("#ffff1e77", mPrefs.getString("pref_key_notifypopup_bkcolor", null));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
        ShadowDialog.getLatestDialog().findViewById(com.common.keyboard.colorpicker.R.id.ok).performClick();
        assertEquals("#ffff1e77", mPrefs.getString("pref_key_notifypopup_bkcolor", null));
    }

    @Test
    public void resourceArraysByName() {
        // The extras name the entry and value arrays by resource name rather than id; the saved
        // value makes row 0 the marked row, and tapping row 2 stores that entry's value, read back
        // through ShowChoiceListCb.getValue.
        Intent intent = new Intent(mApp, ListChoiceActivity.class)
                .putExtra("arrayname", "packages_message_app").putExtra("arrayvalue", "packages_message_app")
                .putExtra("key", "pref_key_sms_app").putExtra("dialogtitle", "Message app");
        mPrefs.edit().putString("pref_key_sms_app", "com.android.mms").commit();
        ListChoiceActivity activity = Robolectric.buildActivity(ListChoiceActivity.class, intent).setup().get();
        ListView list = list(activity);
        assertEquals(3, list.getChildCount());
        assertEquals("com.android.mms", ((TextView) list.getChildAt(0).findViewById(R.id.header)).getText());
        assertEquals(0, checked(list));
        tap(list, 2);
        assertEquals("com.google.android.apps.messaging", ShowChoiceListCb.getValue(mApp, "pref_key_sms_app", null, ""));
    }

    private MoreSuggestappActivity suggestions(String config) {
        // A null config stores nothing, so the screen starts without any suggested-apps data.
        if (config != null) {
            TestApps.online(mApp, "suggestapp", config);
        }
        return Robolectric.setupActivity(MoreSuggestappActivity.class);
    }

    @Test
    public void moreSuggestedAppsOpenTheMarketOrTheirPage() {
        // The first entry has a package and an empty url, the second a url and an empty package,
        // so a tap on each takes a different branch.
        MoreSuggestappActivity activity = suggestions("{\"suggestapp\":["
                + "{\"title\":\"Chat\",\"summary\":\"s\",\"url\":\"\",\"pkg\":\"com.example.chat\"},"
                + "{\"title\":\"Site\",\"summary\":\"s\",\"url\":\"http://example.com/app\",\"pkg\":\"\"}]}");
        ListView list = list(activity);
        assertEquals("Chat;Site;", titles(list));

        // With no app store installed, a package entry opens the store's web details page for that
        // package, while a url entry opens its own url.
        tap(list, 0);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("http://market.android.com/details?id=com.example.chat", market.getDataString());
        tap(list, 1);
        assertEquals("http://example.com/app", shadowOf(activity).getNextStartedActivity().getDataString());

        // Once the store package is installed, the same tap opens a market-scheme details link
        // with a feature parameter instead.
        TestApps.install(mApp, "com.android.vending", "Play Store", true);
        tap(list, 0);
        assertEquals("market://details?id=com.example.chat&feature=top-free",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void noSuggestedAppsWithoutValidConfig() {
        // Both a missing and a non-JSON config leave the container empty, and nothing is kept
        // under "suggestapp" in default preferences.
        assertEquals(null, list(suggestions(null)));
        assertEquals(null, list(suggestions("not json")));
        assertFalse(mPrefs.contains("suggestapp"));
    }
}
