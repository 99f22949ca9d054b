/*
 * Adds an optional StatusGetter to an activity-opening callback: a click is first handled by the
 * parent, then forwarded to the getter, and the getter also supplies the value shown for the
 * setting.
 */
package com.brimetia.iosmodule.cb;

import android.content.Context;
import android.content.Intent;

import com.brimetia.iosmodule.CommonSettingInfo;

public class CustomActivityCb extends OpenActivityCb{
    public interface StatusGetter{
        void onClick(Context context, CommonSettingInfo info);

        String getStatus(Context context, CommonSettingInfo info);
    }

    protected StatusGetter mStatusCb;

    /**
     * Leaves mStatusCb null, so getValue returns an empty string and clicks reach only the parent.
     */
    public CustomActivityCb() {
        super();
    }

    public CustomActivityCb(Intent intent, StatusGetter cb) {
        super(intent);
        mStatusCb = cb;
    }

    @Override
    public void onClick(Context context, CommonSettingInfo info, Object obj) {
        super.onClick(context, info, obj);
        if (mStatusCb != null) {
            mStatusCb.onClick(context, info);
        }
    }

    @Override
    public Object getValue(Context context, CommonSettingInfo info) {
        return mStatusCb != null ? mStatusCb.getStatus(context, info) : "";
    }
}
