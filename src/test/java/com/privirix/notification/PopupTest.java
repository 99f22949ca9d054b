/*
 * Exercises the message popup activity and its paged dialog, the ad banner service it starts, and
 * the install-tracking receiver. message asks IosNotifyViewCenter for the launch intent of one
 * message, and popup builds the activity from that intent. Later messages reach the same activity
 * through newIntent and add pages to the latest IPhoneDialog, which dialog, pages and pageText
 * read back. setUp swaps media playback for a fake with a 60-second duration, records every player
 * created, turns sound off and forgets services already started, so each test counts only what it
 * triggers itself. The last two tests seed the tracking preferences, send package broadcasts and
 * read analytics events back from the log.
 */
package com.privirix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brimetia.inputmethod.ios7.emoji.PageControlView;
import com.brimetia.inputmethod.ios7.emoji.ScrollLayout;
import com.google.android.gms.ads.AdView;
import com.lantavel.yhadsmodule.install.AppFirstLaunchReceiver;
import com.privirix.notification.ios.IPhoneDialog;
import com.privirix.notification.ios.brimeTiaPopMessage;
import com.privirix.notification.notify.IosNotifyViewCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
    /**
     * Filled by the create listener in setUp, in the order players are created.
     */
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void setUp() {
        // Every media source reports a duration of 60000 ms and no preparation delay, so a started
        // player stays in STARTED while the test checks it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
        // Sound is off by default so only the test that turns it on expects a player.
        mPrefs.edit().putBoolean("pref_key_sound_enable", false).commit();
        shadowOf(mApp).clearStartedServices(); // the bar the app started for itself
    }

    /** The intent the app sends for a message, as the notification service does. */
    private Intent message(String from, String content) {
        // The last argument is the time text shown on the page; an empty string there makes the
        // popup show the current time instead.
        IosNotifyViewCenter.popupMessageDialogTest(mApp, from, content, "", 1000, null, "9:00 am");
        return shadowOf(mApp).getNextStartedActivity();
    }

    private ActivityController<brimeTiaPopMessage> popup(String from, String content) {
        ActivityController<brimeTiaPopMessage> popup =
                Robolectric.buildActivity(brimeTiaPopMessage.class, message(from, content)).setup();
        // Idles so the dialog the activity posts is showing before the tests read it.
        TestApps.idle();
        return popup;
    }

    /**
     * Reads the most recent dialog and casts it, so the test fails right here if the newest dialog
     * is not an IPhoneDialog.
     */
    private static IPhoneDialog dialog() {
        return (IPhoneDialog) ShadowDialog.getLatestDialog();
    }

    private static ScrollLayout pages() {
        return (ScrollLayout) dialog().findViewById(R.id.pages_scrolllayout);
    }

    private static String pageText(int page, int id) {
        return ((TextView) pages().getChildAt(page).findViewById(id)).getText().toString();
    }

    @Test
    public void popupShowsTheMessageOnAPage() {
        popup("Anna", "Hi \ud83d\ude00");
        assertTrue(dialog().isShowing());
        assertEquals(1, pages().getChildCount());
        assertEquals("Anna", pageText(0, R.id.title_view));
        assertEquals("9:00 am", pageText(0, R.id.popup_time));
        assertEquals("Hi \ud83d\ude00", pageText(0, R.id.popup_content_text));
        // With a single page the page control holds no indicator children.
        assertEquals(0, ((PageControlView) dialog().findViewById(R.id.pages_pagecontrol)).getChildCount());
    }

    @Test
    public void messageWithoutItsOwnTimeShowsTheCurrentTime() {
        // The time is formatted before and after the popup opens and either one is accepted, so a
        // minute rolling over in between does not fail the test.
        String before = DateFormat.getTimeFormat(mApp).format(new Date());
        IosNotifyViewCenter.popupMessageDialogTest(mApp, "Anna", "hi", "", 1000, null, "");
        Robolectric.buildActivity(brimeTiaPopMessage.class, shadowOf(mApp).getNextStartedActivity()).setup();
        TestApps.idle();
        String shown = pageText(0, R.id.popup_time);
        assertTrue(shown, shown.equals(before) || shown.equals(DateFormat.getTimeFormat(mApp).format(new Date())));
    }

    @Test
    public void secondMessageAddsAPageAndReplyDropsIt() {
        ActivityController<brimeTiaPopMessage> popup = popup("Anna", "first");
        // The second message arrives through newIntent on the running activity, giving two pages
        // and two page indicators.
        popup.newIntent(message("Ben", "second"));
        assertEquals(2, pages().getChildCount());
        assertEquals(2, ((PageControlView) dialog().findViewById(R.id.pages_pagecontrol)).getChildCount());

        // The negative view drops the current page, so the remaining page is the second message
        // and the dialog stays open; pressing it on the last page closes the dialog and finishes
        // the activity.
        dialog().getNegativeView().performClick();
        assertEquals(1, pages().getChildCount());
        assertEquals("Ben", pageText(0, R.id.title_view));
        assertTrue(dialog().isShowing());

        dialog().getNegativeView().performClick();
        assertFalse(dialog().isShowing());
        assertTrue(popup.get().isFinishing());
    }

    /**
     * A drag along y = 10 over 100 ms: down at fromX, a move halfway, then up at toX.
     */
    private static void swipe(View view, float fromX, float toX) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void swipeMovesBetweenPagesOnceThereAreTwo() {
        ActivityController<brimeTiaPopMessage> popup = popup("Anna", "first");
        popup.newIntent(message("Ben", "second"));
        // A right-to-left drag moves to page 1, and the left-to-right drag that follows returns to
        // page 0.
        swipe(pages(), 200, 0);
        assertEquals(1, pages().getCurScreen());
        swipe(pages(), 0, 200);
        assertEquals(0, pages().getCurScreen());
    }

    @Test
    public void closeClosesAllPages() {
        ActivityController<brimeTiaPopMessage> popup = popup("Anna", "first");
        popup.newIntent(message("Ben", "second"));
        // Back does not close the dialog while it holds two pages; only the positive view closes
        // all of them and finishes the activity.
        dialog().onBackPressed();
        assertTrue(dialog().isShowing());
        dialog().getPositiveView().performClick();
        assertFalse(dialog().isShowing());
        assertTrue(popup.get().isFinishing());
    }

    @Test
    public void atMostTenPages() {
        ActivityController<brimeTiaPopMessage> popup = popup("Anna", "0");
        // Together with the first message this sends eleven, "0" to "10"; the last page shows "9",
        // so the eleventh message adds no page.
        for (int i = 1; i <= 10; i++) {
            popup.newIntent(message("Anna", String.valueOf(i)));
        }
        assertEquals(10, pages().getChildCount());
        assertEquals("9", pageText(9, R.id.popup_content_text));
    }

    @Test
    public void privateContentModeHidesTheText() {
        // In private mode the page shows the private-content preference title in place of the
        // message text.
        mPrefs.edit().putBoolean("pref_key_private_content_enable", true).commit();
        popup("Anna", "secret");
        assertEquals(mApp.getString(R.string.pref_title_private_content), pageText(0, R.id.popup_content_text));
    }

    @Test
    public void soundAndVibrationFollowTheirPrefs() {
        Vibrator vibrator = (Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE);
        // With sound off and vibration not enabled, no player is created and the vibrator stays
        // idle; with both on, one player starts and the vibrator runs for 500 ms.
        popup("Anna", "quiet");
        assertTrue(mPlayers.isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());

        mPrefs.edit().putBoolean("pref_key_sound_enable", true).putBoolean("pref_key_vibrate_enable", true).commit();
        popup("Anna", "loud");
        assertEquals(1, mPlayers.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, mPlayers.get(0).getState());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void unpaidUserGetsTheAdBannerWhileThePopupShows() {
        ComponentName floating = new ComponentName(mApp, FloatingService.class);
        ActivityController<brimeTiaPopMessage> popup = popup("Anna", "hi");
        // Opening the popup starts FloatingService and pausing it stops that service again.
        assertEquals(floating, shadowOf(mApp).getNextStartedService().getComponent());
        popup.pause();
        assertEquals(floating, shadowOf(mApp).getNextStoppedService().getComponent());

        // Creating the service directly adds a window holding an AdView, and destroying it removes
        // that window.
        ServiceController<FloatingService> service = Robolectric.buildService(FloatingService.class).create();
        assertTrue(adBanner() instanceof AdView);
        service.destroy();
        assertNull(adBanner());
    }

    private View adBanner() {
        for (View window : TestApps.windows(mApp)) {
            if (window.findViewById(R.id.adView) != null) {
                return window.findViewById(R.id.adView);
            }
        }
        return null;
    }

    @Test
    public void paidUserGetsNoAdBanner() {
        // With the BUY_CHECK preference set, opening the popup starts no service at all.
        mPrefs.edit().putBoolean(MessageSettingActivity.BUY_CHECK, true).commit();
        popup("Anna", "hi");
        assertNull(shadowOf(mApp).getNextStartedService());
    }

    /**
     * Seeds the install-tracking store: the key is the package and the value is "ad", optionally
     * followed by ":" and a time in milliseconds.
     */
    private void tracked(String pkg, String value) {
        mApp.getSharedPreferences("yhads_track_install", Context.MODE_PRIVATE).edit().putString(pkg, value).commit();
    }

    /**
     * Sends the broadcast as the system does. Robolectric registers the manifest's receiver
     * without the filter's data scheme, so the scheme is added back first.
     */
    private void installed(String action, String pkg) {
        for (ShadowApplication.Wrapper receiver : shadowOf(mApp).getRegisteredReceivers()) {
            if (receiver.getBroadcastReceiver() instanceof AppFirstLaunchReceiver
                    && receiver.getIntentFilter().countDataSchemes() == 0) {
                receiver.getIntentFilter().addDataScheme("package");
            }
        }
        // Clears the log first so events afterwards holds only what this broadcast produced.
        ShadowLog.clear();
        mApp.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        TestApps.idle();
    }

    /**
     * Joins every message logged under the analytics tag, one per line.
     */
    private static String events() {
        StringBuilder events = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            events.append(item.msg).append('\n');
        }
        return events.toString();
    }

    @Test
    public void trackedInstallIsReportedOkOrTimeoutAndForgotten() {
        long now = System.currentTimeMillis();
        // One minute old, eleven minutes old and without a time: the first and third are reported
        // as ok, the second as timeout, and every reported entry is removed, which leaves the
        // store empty.
        tracked("com.example.game", "ad:" + (now - 60 * 1000));
        tracked("com.example.late", "ad:" + (now - 11 * 60 * 1000));
        tracked("com.example.notime", "ad");

        installed(Intent.ACTION_PACKAGE_ADDED, "com.example.game");
        assertTrue(events(), events().contains("install_pkg") && events().contains("status=ok")
                && events().contains("pkg=com.example.game"));
        installed(Intent.ACTION_PACKAGE_ADDED, "com.example.late");
        assertTrue(events(), events().contains("status=timeout"));
        installed(Intent.ACTION_PACKAGE_ADDED, "com.example.notime");
        assertTrue(events(), events().contains("status=ok"));
        assertTrue(mApp.getSharedPreferences("yhads_track_install", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void otherPackagesAndActionsAreNotReported() {
        tracked("com.example.game", "ad:" + System.currentTimeMillis());
        // A package with no tracked entry logs nothing and leaves the tracked entry in place.
        installed(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
        // Dropped so that events below covers only the direct onReceive call with
        // ACTION_PACKAGE_REMOVED, which reports nothing and does not remove the tracked entry.
        ShadowLog.clear();
        new AppFirstLaunchReceiver().onReceive(mApp,
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        assertEquals("", events());
        assertTrue(mApp.getSharedPreferences("yhads_track_install", Context.MODE_PRIVATE).contains("com.example.game"));
    }
}
