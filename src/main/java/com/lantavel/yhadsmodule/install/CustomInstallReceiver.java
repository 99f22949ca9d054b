/*
 * Reports the outcome of a tracked install as one analytics event, install_pkg, carrying the
 * package name and the caller's status string as its two attributes.
 */
package com.lantavel.yhadsmodule.install;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Reports how a tracked install ended.
 */
public class CustomInstallReceiver {
    private static final String INSTALL_PKG = "install_pkg";

    public static void onEventInstallPkgEx(Context context, String pkg, String status) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("pkg", pkg);
        data.put("status", status);
        MobclickAgent.onEvent(context, INSTALL_PKG, data);
    }
}
