package com.brimetia.inputmethod.ios7.emoji;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;

/**
 * Shows emoji characters with the app's own images: drawable emoji_u<hex code point>, or
 * emoji_e<hex> for the private-use codes.
 */
public class EmojiKeyboard {

    public static void initAllEmoji(Context context) {
        EmojiParser.init(context);
    }

    /**
     * The text with each emoji that has an image covered by that image, sized to the text; other
     * characters, and all text before initAllEmoji, stay as they are.
     */
    public static CharSequence executeEmojiReplace(CharSequence text) {
        EmojiParser parser = EmojiParser.getInstance();
        if (parser == null || text == null) {
            return text;
        }
        SpannableStringBuilder result = null;
        for (int i = 0; i < text.length(); ) {
            int codePoint = Character.codePointAt(text, i);
            int count = Character.charCount(codePoint);
            boolean privateUse = codePoint >= 0xE000 && codePoint <= 0xF8FF;
            String name = (privateUse ? "emoji_" : "emoji_u") + Integer.toHexString(codePoint);
            int resId = parser.getLocalResourceID(name, "drawable");
            if (resId != 0) {
                if (result == null) {
                    result = new SpannableStringBuilder(text);
                }
                result.setSpan(new EmojiSpan(parser.getContext(), resId), i, i + count,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += count;
        }
        return result == null ? text : result;
    }

    /** An image as tall as the surrounding text. */
    private static class EmojiSpan extends DynamicDrawableSpan {
        private final Context mContext;
        private final int mResId;
        private int mSize = 0;
        private Drawable mDrawable;

        EmojiSpan(Context context, int resId) {
            super(ALIGN_BOTTOM);
            mContext = context;
            mResId = resId;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            mSize = metrics.descent - metrics.ascent;
            if (fm != null) {
                fm.ascent = metrics.ascent;
                fm.descent = metrics.descent;
                fm.top = metrics.top;
                fm.bottom = metrics.bottom;
            }
            return mSize;
        }

        @Override
        public Drawable getDrawable() {
            if (mDrawable == null) {
                mDrawable = mContext.getResources().getDrawable(mResId);
            }
            mDrawable.setBounds(0, 0, mSize, mSize);
            return mDrawable;
        }
    }
}
