/*
 * Base settings screen whose SettingsController is built from two array resource ids. It also
 * offers static helpers that read a key from the default shared preferences and return it as a
 * string. Both helpers return an empty string when the read fails.
 */
package com.privirix.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brimetia.iosmodule.AbsSettingsActivity;
import com.brimetia.iosmodule.SettingsController;

public class IosCommonSettingActivity extends AbsSettingsActivity  {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupViews() {
    }

    protected SettingsController getController() {
        int s = R.array.ios_setting_start;
        int e = R.array.ios_setting_end;
        Log.e("IOS", "s = " + s + " e = " + e);
        return SettingsController.getInstance(this, s, e);
    }
    /**
     * Tries a string read first. If that throws, for example because the stored value is an int,
     * it retries as an int and returns that number's decimal text.
     */
    public static String getValue(Context c, String key, String defaultvalue)
    {
        String Value="";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        try
        {
            Value = pref.getString(key, defaultvalue);
        }
        catch(Exception e)
        {
            // the stored value may be an int
            try
            {
                int DefaultValue=0;
                // An empty default becomes 0. A non-numeric default makes parseInt throw, and the
                // method then returns "".
                if(defaultvalue.length()>0)
                    DefaultValue = Integer.parseInt(defaultvalue);
                int TmpValue = pref.getInt(key,DefaultValue);
                Value = String.valueOf(TmpValue);
            }
            catch(Exception e2)
            {

            }
        }

        return Value;
    }
    /**
     * Reads an int preference, falling back to defaultvalue parsed as an int. With isHex set, 255
     * becomes "ff" and -1 becomes "ffffffff"; otherwise decimal text is returned.
     */
    public static String getIntValue(Context c, String key, String defaultvalue,boolean isHex)
    {
        String Value="";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        try
        {
            int DefaultValue=0;
            if(defaultvalue.length()>0)
                DefaultValue = Integer.parseInt(defaultvalue);
            int TmpValue = pref.getInt(key,DefaultValue);
            if(isHex)
                Value = Integer.toHexString(TmpValue);
            else
                Value = Integer.toString(TmpValue);
        }
        catch(Exception e)
        {

        }

        return Value;
    }
}
