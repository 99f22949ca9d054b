/*
 * Gives one shared handle on the tracked-install store; setContext has to run before any other
 * instance method, since each call reopens the preferences file through the saved application
 * context.
 */
package com.lantavel.yhadsmodule.install;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The packages whose install is being tracked, kept in SharedPreferences: each key a package,
 * each value "<anything>:<time in ms>".
 */
public class TrackUtil {
    static final String PREFS = "yhads_track_install";

    private static TrackUtil sInstance = null;

    private Context mContext = null;

    public static synchronized TrackUtil getInstance() {
        if (sInstance == null) {
            sInstance = new TrackUtil();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public Set<String> getAllKeys() {
        return prefs().getAll().keySet();
    }

    public String getValueForKey(String key) {
        // A missing key yields the empty default, so callers never get null back for it.
        return prefs().getString(key, "");
    }

    public void removeKey(String key) {
        // commit writes synchronously, so a later getAllKeys no longer lists the key.
        prefs().edit().remove(key).commit();
    }
}
