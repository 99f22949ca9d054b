/*
 * Feeds notifications to the notification service as TYPE_NOTIFICATION_STATE_CHANGED accessibility
 * events and checks the banner window it adds, the popup activity it starts and how long the
 * banner stays. setUp pins the wall clock, marks the screen interactive and installs one app with
 * alerts on, banners on and popups off. It then creates the service and calls onServiceConnected,
 * which every test needs before posting. notification builds a Notification whose content view
 * carries LegacyAction entries, so the service reads its texts from that parcel layout. post
 * delivers the event and idles the looper, and banner finds the added window by its title view.
 */
package com.privirix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.privirix.notification.ios.brimeTiaPopMessage;
import com.privirix.notification.notify.IosNotificationsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** The notify package reads the clock through System, which Robolectric moves only when it instruments it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.privirix.notification.notify")
public class NotifyTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
    /**
     * Created fresh in setUp for each test; post sends every event straight to it.
     */
    private IosNotificationsService mService;

    /**
     * A RemoteViews action as the Android versions the code was written for parcelled it: tag 2,
     * view id, method name, value type and value.
     */
    static class LegacyAction implements Parcelable {
        final String mMethod;
        final Object mValue;

        LegacyAction(String method, Object value) {
            mMethod = method;
            mValue = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(2);
            out.writeInt(1);
            out.writeString(mMethod);
            // A Long goes out as type 6 followed by the long; anything else must be a CharSequence
            // and goes out as type 10 through TextUtils, so any other object fails the cast.
            if (mValue instanceof Long) {
                out.writeInt(6);
                out.writeLong((Long) mValue);
            } else {
                out.writeInt(10);
                TextUtils.writeToParcel((CharSequence) mValue, out, flags);
            }
        }
    }

    @Before
    public void setUp() {
        // a device's clock is far past the epoch and its screen is on
        SystemClock.setCurrentTimeMillis(1700000000000L);
        shadowOf((PowerManager) mApp.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        // Only this package also gets its "_alert" preference set below, which is what lets its
        // notifications through.
        TestApps.install(mApp, "com.example.chat", "Chat", false);
        mPrefs.edit().putBoolean("com.example.chat_alert", true).putBoolean("pref_key_banner_enable", true)
                .putBoolean("pref_key_popup_dialog_enable", false).commit();
        mService = Robolectric.setupService(IosNotificationsService.class);
        // Called by reflection because onServiceConnected is protected in AccessibilityService and
        // the system would normally call it after binding.
        ReflectionHelpers.callInstanceMethod(mService, "onServiceConnected");
    }

    private Notification notification(String ticker, Object... texts) {
        Notification notification = new Notification();
        notification.tickerText = ticker;
        // Recent Android versions reject a PendingIntent without a mutability flag; this
        // contentIntent is what a tap on the banner or the popup hands on.
        notification.contentIntent = PendingIntent.getActivity(mApp, 0,
                new Intent(mApp, TestActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // With no texts the notification carries only its ticker; otherwise each Long becomes a
        // setTime action and every other value a setText action, in the order given.
        if (texts.length > 0) {
            notification.contentView = new RemoteViews(mApp.getPackageName(), R.layout.update_layout);
            ArrayList<Object> actions = new ArrayList<Object>();
            for (Object text : texts) {
                actions.add(new LegacyAction(text instanceof Long ? "setTime" : "setText", text));
            }
            // Replaces the content view's action list by reflection so the service sees
            // LegacyAction objects instead of real RemoteViews actions.
            ReflectionHelpers.setField(notification.contentView, "mActions", actions);
        }
        return notification;
    }

    private void post(String pkg, Notification notification) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setParcelableData(notification);
        mService.onAccessibilityEvent(event);
        // Idles so the work the service posted to show a banner or start a popup has run before
        // the test looks.
        TestApps.idle();
    }

    /**
     * Returns the first added window that contains the banner title view, or null when no banner
     * is up.
     */
    private View banner() {
        for (View view : TestApps.windows(mApp)) {
            if (view.findViewById(R.id.ios_notify_title) != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void notificationOfAnEnabledAppShowsTheBannerUntilItHides() {
        // An emoji in the ticker keeps its text but is also drawn through exactly one
        // DynamicDrawableSpan.
        post("com.example.chat", notification("Hi \ud83d\ude00"));
        View banner = banner();
        assertNotNull(banner);
        assertEquals("Chat", ((TextView) banner.findViewById(R.id.ios_notify_title)).getText().toString());
        CharSequence content = ((TextView) banner.findViewById(R.id.ios_notify_content)).getText();
        assertEquals("Hi \ud83d\ude00", content.toString());
        assertEquals(1, ((Spanned) content).getSpans(0, content.length(), DynamicDrawableSpan.class).length);

        // With the screen on, the banner is still up after 4 s and gone by 6 s.
        TestApps.idleFor(4000);
        assertNotNull(banner());
        TestApps.idleFor(2000);
        assertNull(banner());
    }

    @Test
    public void withTheScreenOffTheBannerStaysLonger() {
        // With the screen off, it is still up after 6 s and gone by 8 s.
        shadowOf((PowerManager) mApp.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        post("com.example.chat", notification("Hello"));
        TestApps.idleFor(6000);
        assertNotNull(banner());
        TestApps.idleFor(2000);
        assertNull(banner());
    }

    @Test
    public void tapOnTheBannerSendsTheNotificationsIntent() {
        post("com.example.chat", notification("Hello"));
        // Clicking the content view sends the notification's contentIntent, so the started
        // activity is TestActivity.
        banner().findViewById(R.id.ios_notify_content).performClick();
        TestApps.idle();
        Intent sent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), sent.getComponent().getClassName());
    }

    @Test
    public void nothingForADisabledAppOrAnEventWithoutNotification() {
        // The mail app is installed but has no alert preference, the second event carries no
        // notification, and the third comes after banners are turned off; none of the three shows
        // a banner.
        TestApps.install(mApp, "com.example.mail", "Mail", false);
        post("com.example.mail", notification("Hello"));
        assertNull(banner());
        post("com.example.chat", null);
        assertNull(banner());
        mPrefs.edit().putBoolean("pref_key_banner_enable", false).commit();
        post("com.example.chat", notification("Hello"));
        assertNull(banner());
    }

    private String bannerText() {
        return ((TextView) banner().findViewById(R.id.ios_notify_content)).getText().toString();
    }

    /**
     * All three share "file.zip" and differ only in the percentage: B arrives 3 s after A and is
     * dropped, while C arrives 9 s after A and replaces it.
     */
    @Test
    public void repeatedDownloadProgressWithinFiveSecondsIsDropped() {
        post("com.example.chat", notification("A", "file.zip", "10%"));
        assertEquals("A", bannerText());
        TestApps.idleFor(3000);
        post("com.example.chat", notification("B", "file.zip", "20%"));
        assertEquals("A", bannerText());
        TestApps.idleFor(6000);
        post("com.example.chat", notification("C", "file.zip", "30%"));
        assertEquals("C", bannerText());
    }

    @Test
    public void popupOpensWithTheNotificationsTexts() {
        mPrefs.edit().putBoolean("pref_key_popup_dialog_enable", true).commit();
        long time = 1700000000000L;
        // The first setText becomes the subject, the second the content, and the setTime value
        // becomes notifytime formatted as "h:mm a"; the contentIntent is passed along as
        // notifyintent.
        post("com.example.chat", notification("Hi there", "Anna", "Hi there", time));
        Intent popup = shadowOf(mApp).getNextStartedActivity();
        assertEquals(brimeTiaPopMessage.class.getName(), popup.getComponent().getClassName());
        assertEquals("Anna", popup.getStringExtra("subject"));
        assertEquals("Hi there", popup.getStringExtra("content"));
        assertEquals(new java.text.SimpleDateFormat("h:mm a").format(new java.util.Date(time)),
                popup.getStringExtra("notifytime"));
        assertTrue(popup.getParcelableExtra("notifyintent") instanceof PendingIntent);
    }
}
