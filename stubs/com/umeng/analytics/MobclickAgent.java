// Stand-in for the Umeng analytics SDK, which no registry here serves. Events are only logged
// (tag "MobclickAgent"); the online configuration is read from the SharedPreferences file
// "umeng_online_config", which a run fills to play the server.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final String ONLINE_CONFIG = "umeng_online_config";

    public static void onEvent(Context context, String eventId, Map<String, String> data) {
        Log.i(TAG, "onEvent " + eventId + " " + data);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onError(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    /** The online value of key, or "" when the configuration has none. */
    public static String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(ONLINE_CONFIG, Context.MODE_PRIVATE).getString(key, "");
    }
}
