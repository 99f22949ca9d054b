// Stand-in for the Umeng update SDK. There is no update server, so update() tells the listener
// that there is no update (status 1).
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    private static final int STATUS_NO_UPDATE = 1;
    private static UmengUpdateListener sListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    public static void update(Context context) {
        if (sListener != null) {
            sListener.onUpdateReturned(STATUS_NO_UPDATE, null);
        }
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}
