/*
 * Callback contract that fills a list supplied by the caller with setting entries, using a
 * context.
 */
package com.brimetia.iosmodule;

import android.content.Context;

import java.util.ArrayList;

public interface SettingInfoListGetter {
    void get(final Context ctx, ArrayList<SettingInfo> settingInfos);
}
