/*
 * Base for on/off rows: subclasses supply the stored state and the way to change it, and this
 * class turns a click into a toggle.
 */
package com.brimetia.iosmodule.cb;

import android.content.Context;

import com.brimetia.iosmodule.CommonSettingInfo;

/**
 * An on/off row: its value is isEnabled, and a click toggles it to the opposite.
 */
public abstract class ChoiceSettingCb implements CommonSettingInfo.SettingCallback {
    protected abstract void toggle(Context context, CommonSettingInfo info, Boolean enabled);

    protected abstract boolean isEnabled(Context context, CommonSettingInfo info);

    @Override
    public void onClick(Context context, CommonSettingInfo info, Object obj) {
        // Reads the state first and passes its opposite; for example, enabled true leads to
        // toggle(..., false).
        toggle(context, info, !isEnabled(context, info));
    }

    @Override
    public Object getValue(Context context, CommonSettingInfo info) {
        // Autoboxed to a Boolean, which SettingInfoAdapter compares with Boolean.TRUE.
        return isEnabled(context, info);
    }

    @Override
    public void updateStatus(Context context, CommonSettingInfo info, Object obj) {
    }
}
