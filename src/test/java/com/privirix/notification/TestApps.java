/*
 * Helpers that stand in for device state in Robolectric tests: installed packages, the enabled
 * accessibility service, the online configuration store and the overlay windows. They also control
 * the main looper, through Robolectric shadows and the application's preferences.
 */
package com.privirix.notification;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** What a device gives the app: installed apps, settings and the online configuration. */
public class TestApps {
    /**
     * The accessibility service in flattened package/class form, the form
     * ENABLED_ACCESSIBILITY_SERVICES lists components in.
     */
    public static final String SERVICE =
            "com.privirix.notification/com.privirix.notification.notify.IosNotificationsService";

    /** Installs a package; a system one also gets a launcher activity. */
    public static void install(Context context, String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.processName = pkg;
        // Only system packages get FLAG_SYSTEM and a launcher entry. Each system install adds one
        // more ResolveInfo for the MAIN/LAUNCHER intent, with activity pkg.Main.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(context.getPackageManager()).installPackage(info);
        if (system) {
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = pkg;
            launcher.activityInfo.name = pkg + ".Main";
            launcher.activityInfo.applicationInfo = info.applicationInfo;
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        }
    }

    public static void enableAccessibility(Context context) {
        // Sets the switch to 1 and replaces the enabled list with this app's service alone.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, SERVICE);
    }

    /** Plays the online configuration server. */
    public static void online(Context context, String key, String value) {
        // commit() writes synchronously, so a screen opened right after reads the value.
        context.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit()
                .putString(key, value).commit();
    }

    /** The views added to the WindowManager, as overlays are. */
    public static List<View> windows(Context context) {
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        // Views in the order they were added; a removed view drops out of the list.
        return windows.getViews();
    }

    public static void idle() {
        // Runs main-looper tasks due now without moving the clock; delayed tasks keep waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Advances the paused looper clock by the given span, running each task that falls due on
        // the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
