/*
 * Paints one line of text in a typeface loaded from the app assets, white, at a 34 px size. It
 * places the text left, right or centred, and either centres it vertically or puts the baseline
 * one text size below the top. All placement is computed in draw from the view's current width and
 * height.
 */
package com.brimetia.iosmodule.ios7;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class Ios7TtfFontTextView extends View {
    private final Context context;
    private int textResId = -1;
    private String text = "";
    private int width, height;
    private int textColor;
    private float textSize = 34;
    private boolean alignRight = false;
    private boolean alignLeft = false;
    private boolean centerVertical = false;

    private static Typeface typeface;

    public Ios7TtfFontTextView(Context context) {
        super(context);
        this.context = context;
    }

    public Ios7TtfFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public Ios7TtfFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void draw(Canvas canvas) {
        // Loaded from the asset on every draw and kept in a static field shared by all instances.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "HelveticaNeue-ios7-less.otf");

        width = getWidth();
        height = getHeight();
        textColor = Ios7CustomSignalView.getTextColor();
        Paint textPaint = new Paint();
        textPaint.setTypeface(typeface);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAlpha(0xFF);

        // -1 means no string resource is set, so the text field is used as it is.
        if (-1 != textResId) {
            text = context.getApplicationContext().getResources().getString(textResId);
        }
        float fontLength = textPaint.measureText(text);
        // y is the baseline: centring in a 50 px tall view gives (50 - 34) / 2 + 34 = 42.
        float y = centerVertical ? (float) ((height - textSize) / 2) + textSize : textSize;
        int bottom = (int) y;
        textPaint.setAntiAlias(true);
        if (alignRight) {
            // A 100 px text in a 200 px view starts at 90 and ends at 190, leaving a margin of 10%
            // of its length.
            canvas.drawText(text, (float) (width - 1.1 * fontLength), bottom, textPaint);
        } else if (alignLeft) {
            canvas.drawText(text, 0, bottom, textPaint);
        } else {
            canvas.drawText(text,
                    ((float) (width - fontLength)) / (float) 2,
                    bottom,
                    textPaint);
        }
        width = (int) fontLength;
    }
}
