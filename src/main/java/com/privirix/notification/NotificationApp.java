/*
 * Application start-up that loads EmojiKeyboard's emoji, runs SendingRingCb.initDefaultValue and
 * lets StatusbarCb start its status bar service check.
 */
package com.privirix.notification;

import android.app.Application;

import com.brimetia.inputmethod.ios7.emoji.EmojiKeyboard;
import com.privirix.notification.cb.SendingRingCb;
import com.privirix.notification.cb.StatusbarCb;

public class NotificationApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        EmojiKeyboard.initAllEmoji(this);
        SendingRingCb.initDefaultValue(this);
        StatusbarCb.checkStartStatusbarService(this);
    }

}
