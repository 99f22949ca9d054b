package com.brimetia.inputmethod.ios7.emoji;

import android.content.Context;

/**
 * Finds the app's own resources by name. There is an instance only once
 * EmojiKeyboard.initAllEmoji has run.
 */
public class EmojiParser {
    private static EmojiParser sInstance = null;

    private final Context mContext;

    private EmojiParser(Context context) {
        mContext = context.getApplicationContext();
    }

    static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new EmojiParser(context);
        }
    }

    public static EmojiParser getInstance() {
        return sInstance;
    }

    /** The resource id of name with the given type, e.g. ("emoji_u1f600", "drawable"), or 0. */
    public int getLocalResourceID(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    Context getContext() {
        return mContext;
    }
}
