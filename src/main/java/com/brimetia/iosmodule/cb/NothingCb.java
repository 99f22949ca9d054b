/*
 * Setting callback that does nothing on status updates and clicks and reports the setting's
 * description as its value, so info must not be null.
 */
package com.brimetia.iosmodule.cb;

import android.content.Context;

import com.brimetia.iosmodule.CommonSettingInfo;

public class NothingCb implements CommonSettingInfo.SettingCallback{
    @Override
    public void updateStatus(Context context, CommonSettingInfo info, Object arg) {}

    @Override
    public void onClick(Context context, CommonSettingInfo info, Object arg) {}

    @Override
    public Object getValue(Context context, CommonSettingInfo info) {
        return info.getDesc();
    }
}
