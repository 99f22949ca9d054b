/*
 * Draws a row of signal dots, filled up to the current level and outlined beyond it. When flight
 * mode is set, it uses the ImageView's own drawing instead. onFinishInflate fixes the measured
 * size from the screen width, and onLayout stores the content area inside the padding and clears
 * the cached dot row. onDraw rebuilds that row and sizes the dots to span its width. getTextColor
 * supplies the colour shared by the battery, signal and text views.
 */
package com.brimetia.iosmodule.ios7;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class Ios7CustomSignalView extends ImageView {

    private final Context context;

    /**
     * Dot index i is filled when i <= signalLevel, so the default 3 fills four of the five dots.
     */
    private int signalLevel = 3;
    private int signalBars = 5;
    private static final int DEFAULT_SCALE = 5;

    private Paint paint;

    // view width in pixel
    private float cellWidth;
    private float cellHeight;
    boolean flightmode = false;

    // rect to draw signal at
    private RectF signalRect;
    private RectF barsRect;

    // ratio of view (icon view) width to signal cell width
    // 11% of screen width
    private static final float VIEW_WIDTH_RATIO = 0.11f;
    // ratio of view height to view width
    private static final float VIEW_WIDTH_HEIGHT_RATIO = 0.40f;
    // ratio of cell height to signal cell width
    private static final float CELL_HEIGHT_RATIO = 1.0f;

    /**
     * Called directly because code-built views are not inflated, and both the Paint and the
     * measured size come from it.
     */
    public Ios7CustomSignalView(Context context) {
        super(context);
        this.context = context;
        onFinishInflate();
    }

    public Ios7CustomSignalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // setFlight requests no redraw, so a change shows on the next invalidation.
        if (flightmode) {
            super.onDraw(canvas);
        } else {
            if (signalRect == null) {
                return;
            }

            // Computed once per layout: 5% horizontal padding on each side. Both vertical paddings
            // evaluate to 0.
            if (barsRect == null) {
                float absWidth = Math.abs(signalRect.right - signalRect.left);
                float absHeight = Math.abs(signalRect.bottom - signalRect.top);

                float paddingLeft = (absWidth * 50f) / 1000f;
                float paddingRight = (absWidth * 50f) / 1000f;
                float paddingTopBottom = (absHeight * 2f * 0f) / 3f;
                float paddingBottom = (absHeight * 1f * 0f) / 3f;
                barsRect = new RectF(signalRect.left + paddingLeft,
                        signalRect.top + paddingTopBottom,
                        signalRect.right - paddingRight,
                        signalRect.bottom - paddingBottom);
            }

            // cellWidth(R) , cellHeight(2R), cellspace(0.6R)
            float width = barsRect.right - barsRect.left;
            float top = barsRect.top;
            float bottom = barsRect.bottom;

            // we can caculate cellwidth R by
            // signalbars * 2R + (signalbars - 1) * 0.6R = width
            float R = width / (signalBars * 2f + 0.6f * (signalBars - 1));
            float X = R * 0.6f;

            // Resetting to FILL here matters because the loop below switches to STROKE without
            // switching back.
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1.0f);
            paint.setColor(getTextColor());

            float centerY = (top + bottom) / 2f;

            for (int i = 0; i < signalBars; i++) {
                canvas.save();
                // Once i passes the level, every later index does too, so leaving the style at
                // STROKE outlines the rest.
                if (signalLevel < i) {
                    paint.setStyle(Paint.Style.STROKE);
                }
                // Centres step by one diameter plus the gap: with R = 5 and X = 3 they fall at 5,
                // 18, 31, 44 and 57 px, and the last dot ends at 62.
                float centerX = barsRect.left + R + (R * 2f + X) * i;
                canvas.drawCircle(centerX, centerY, R, paint);
                canvas.restore();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // On a 720 px screen this gives 79.2 px, and the height is 40% of that, 31.68 px;
        // onMeasure truncates them to 79 and 31.
        cellWidth = metrics.widthPixels * VIEW_WIDTH_RATIO;
        cellHeight = cellWidth * VIEW_WIDTH_HEIGHT_RATIO;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        signalRect = new RectF(
                getPaddingLeft() + 0.0f,
                getPaddingTop() + 0.0f,
                right - left - getPaddingRight(),
                bottom - top - getPaddingBottom());
        barsRect = null;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(
                (int) cellWidth + getPaddingLeft() + getPaddingRight(),
                (int) cellHeight + getPaddingTop() + getPaddingBottom());
    }

    public void setSignalLevel(int level, int maxBars) {
        this.signalLevel = level;
        // Zero falls back to five dots, so the dot count onDraw divides by is never zero.
        this.signalBars = maxBars == 0 ? DEFAULT_SCALE : maxBars;
        postInvalidate();
    }

    public static int getTextColor() {
        // Opaque white, used for the battery outline and fill, the signal dots and the text.
        final int LIGHT_HIGHLIGHT_TEXT_COLOR = Color.rgb(255, 255, 255);

        return LIGHT_HIGHLIGHT_TEXT_COLOR;
    }

    public void setFlight(boolean flight) {
        this.flightmode = flight;
    }
}
