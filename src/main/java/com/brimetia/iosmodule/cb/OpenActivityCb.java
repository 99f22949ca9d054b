/*
 * Callback for rows that open another screen; it has no value to show.
 */
package com.brimetia.iosmodule.cb;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brimetia.iosmodule.CommonSettingInfo;

/**
 * A click starts the given Intent, or else the activity class that the row's extra names.
 */
public class OpenActivityCb implements CommonSettingInfo.SettingCallback {
    protected Intent mIntent;

    public OpenActivityCb() {
    }

    public OpenActivityCb(Intent intent) {
        mIntent = intent;
    }

    @Override
    public void onClick(Context context, CommonSettingInfo info, Object obj) {
        Intent intent = mIntent;
        // An Intent given to the constructor comes first; otherwise the extra is used as a class
        // name in the context's own package.
        if (intent == null && !TextUtils.isEmpty(info.getExtra())) {
            intent = new Intent().setClassName(context, info.getExtra());
        }
        // With neither, the click does nothing.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    @Override
    public Object getValue(Context context, CommonSettingInfo info) {
        // An empty value, so a value row that uses this callback shows blank text.
        return "";
    }

    @Override
    public void updateStatus(Context context, CommonSettingInfo info, Object obj) {
    }
}
