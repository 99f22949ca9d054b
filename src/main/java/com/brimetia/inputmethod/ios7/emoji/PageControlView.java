/*
 * Draws a row of small dot images showing which screen of a ScrollLayout is visible, or a single
 * "Recents" label when the mode is RECENT. Binding reads the layout's child count and current
 * index and draws once. It then either installs a listener that redraws on every screen change, or
 * hands over the caller's listener, in which case the caller must report index changes through
 * setCurrentIndex. The focused and unfocused dot bitmaps are loaded at half size in init and
 * stored in static fields shared by all instances.
 */
package com.brimetia.inputmethod.ios7.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 当前屏幕指示器（当屏幕多余1个时，对应显示的点将被显示）
 * 
 * @ClassName: PageControlView
 */
public class PageControlView extends LinearLayout {
    public final static int RECENT = 0;
    public final static int PAGES = 1;
    private static final String TAG = "PageControlView";
    private Context context;
    private static Bitmap mSmallPageFocus = null;
    private static Bitmap mSmallPage = null;
    /**
     * Defaults to PAGES; setMode does not redraw, so a new mode only shows at the next
     * generatePageControl call.
     */
    private int mType = 1;
    private int count;

    /**
     * 绑定viewgroup和当前指示器
     * 
     * @param scrollViewGroup
     */
    public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
        // The page count is captured only at bind time, so pages added later need a fresh bind.
        count = scrollViewGroup.getChildCount();
        generatePageControl(scrollViewGroup.getCurrentScreenIndex());
        scrollViewGroup.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {

            public void onScreenChange(int currentIndex) {
                generatePageControl(currentIndex);
            }
        });
    }

    /**
     * 绑定viewgroup和当前指示器
     * 
     * @param scrollViewGroup
     */
    public void bindScrollViewGroup(ScrollLayout scrollViewGroup, ScrollLayout.OnScreenChangeListener listener) {
        count = scrollViewGroup.getChildCount();
        generatePageControl(scrollViewGroup.getCurrentScreenIndex());
        // This listener replaces the automatic redraw, so the dots change only when
        // setCurrentIndex is called.
        scrollViewGroup.setOnScreenChangeListener(listener);
    }

    public PageControlView(Context context) {
        super(context);
        init(context);
    }

    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 手动调用（当viewgroup手动设置界面时，需要调用此函数，通知当前索引）
     * 
     * @param currentIndex
     */
    public void setCurrentIndex(int currentIndex) {
        generatePageControl(currentIndex);
    }

    public void setIos7(boolean isIos7) {
    }

    public void setMode(int type) {
        mType = type;
    }

    private void init(Context context) {
        this.context = context;
        mSmallPageFocus = getSmallBitmap(context, R.drawable.page_indicator_focused);
        mSmallPage = getSmallBitmap(context, R.drawable.page_indicator);
    }

    public void generatePageControl(int currentIndex) {
        // Clears the previous dots or label so that redraws do not stack.
        removeAllViews();
        if (mType == RECENT) {
            TextView text = new TextView(context);
            text.setText("Recents");
            addView(text);
            return;
        }

        int pageNum = 15;
        int pageNo = currentIndex + 1;
        int pageSum = count;
        // With zero or one page, nothing is drawn after the clear.
        if (pageSum > 1) {
            // Picks the 15-dot group holding the page. With 20 pages and index 16, pageNo is 17
            // and the group starts at 15, so dots for pages 16 to 20 are drawn and the second dot
            // is focused. A pageNo of exactly 15 stays in the first group.
            int currentNum = pageNo % pageNum == 0 ? pageNo / pageNum - 1 : pageNo / pageNum;
            currentNum = currentNum < 0 ? 0 : currentNum * pageNum;
            for (int i = 0; i < pageNum; i++) {
                // Stops at the last real page, so the final group may hold fewer than 15 dots.
                if (currentNum + i + 1 > pageSum || pageSum < 2) {
                    return;
                }
                ImageView imageView = new ImageView(context);
                if (currentNum + i + 1 == pageNo) {
                    imageView.setImageBitmap(mSmallPageFocus);
                } else {
                    imageView.setImageBitmap(mSmallPage);
                }
                addView(imageView);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private Bitmap getSmallBitmap(Context context, int id) {
        Bitmap small = null;
        // A null context leaves the bitmap null.
        if (context != null) {
            Resources r = context.getResources();
            // The cast requires the resource to be a bitmap drawable.
            Bitmap bitmap = ((BitmapDrawable) r.getDrawable(id)).getBitmap();
            // Integer division halves each side, rounding down.
            int w = bitmap.getWidth() / 2;
            int h = bitmap.getHeight() / 2;
            small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return small;
    }

    private int getResourceId(String name, String type) {
        EmojiParser parser = EmojiParser.getInstance();
        return parser.getLocalResourceID(name, type);
    }
}
