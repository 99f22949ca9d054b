/*
 * Robolectric tests for emoji text replacement and for the page dots bound to a paging layout. The
 * emoji tests read the image spans that executeEmojiReplace lays over the text, checking their
 * position and source drawable and that the characters themselves are kept. The pager test adds
 * pages, rebinds the dots and snaps between screens.
 */
package com.brimetia.inputmethod.ios7.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirix.notification.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiAndPagerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private static DynamicDrawableSpan[] spans(CharSequence text) {
        // Casts to Spanned, so it is only called on results that are expected to contain a span.
        return ((Spanned) text).getSpans(0, text.length(), DynamicDrawableSpan.class);
    }

    @Test
    public void emojiWithAnImageIsShownAsThatImage() {
        CharSequence text = EmojiKeyboard.executeEmojiReplace("Hi \ud83d\ude00!");
        DynamicDrawableSpan[] found = spans(text);
        assertEquals(1, found.length);
        // The span covers indices 3 to 5, the two UTF-16 chars of the surrogate pair after "Hi ".
        assertEquals(3, ((Spanned) text).getSpanStart(found[0]));
        assertEquals(5, ((Spanned) text).getSpanEnd(found[0]));
        assertEquals(R.drawable.emoji_u1f600, shadowOf(found[0].getDrawable()).getCreatedFromResId());
        assertEquals("Hi \ud83d\ude00!", text.toString());
    }

    @Test
    public void privateUseCodeUsesTheEImage() {
        DynamicDrawableSpan[] found = spans(EmojiKeyboard.executeEmojiReplace("\ue001"));
        assertEquals(R.drawable.emoji_e001, shadowOf(found[0].getDrawable()).getCreatedFromResId());
    }

    @Test
    public void textWithoutKnownEmojiStaysAsItIs() {
        String plain = "no emoji here";
        // assertSame requires the very input object back, not an equal copy, when nothing is
        // replaced.
        assertSame(plain, EmojiKeyboard.executeEmojiReplace(plain));
        String unknown = "\ud83e\udee0";
        assertSame(unknown, EmojiKeyboard.executeEmojiReplace(unknown));
    }

    private static boolean focused(PageControlView dots, int index) {
        BitmapDrawable dot = (BitmapDrawable) ((ImageView) dots.getChildAt(index)).getDrawable();
        // A dot counts as focused when its bitmap differs from a neighbour's, so this needs at
        // least two dots; index 0 is compared with dot 1 and any other index with dot 0.
        BitmapDrawable other = (BitmapDrawable) ((ImageView) dots.getChildAt(index == 0 ? 1 : 0)).getDrawable();
        return dot.getBitmap() != other.getBitmap();
    }

    @Test
    public void pageIndicatorFollowsThePager() {
        ScrollLayout pager = new ScrollLayout(mContext);
        PageControlView dots = new PageControlView(mContext);
        pager.addView(new TextView(mContext));
        dots.bindScrollViewGroup(pager);
        // A single page gets no dots at all.
        assertEquals(0, dots.getChildCount());

        pager.addView(new TextView(mContext));
        pager.addView(new TextView(mContext));
        dots.bindScrollViewGroup(pager);
        assertEquals(3, dots.getChildCount());
        assertEquals(true, focused(dots, 0));

        pager.snapToScreen(2);
        assertEquals(2, pager.getCurScreen());
        assertEquals(true, focused(dots, 2));
        assertNotSame(((ImageView) dots.getChildAt(0)).getDrawable(), ((ImageView) dots.getChildAt(2)).getDrawable());

        // Snapping past the last of the three pages is expected to leave the pager on page 2.
        pager.snapToScreen(7);
        assertEquals(2, pager.getCurrentScreenIndex());
    }
}
