/*
 * Draws a battery icon: a rounded outline, a small rounded tip on its right, and an inner bar
 * whose length follows the charge level. onLayout stores the content area inside the padding and
 * clears the cached body, tip and fill rects. onDraw rebuilds those rects from that area on its
 * next pass. onFinishInflate creates the Paint and the screen-based width that onMeasure reports,
 * so it must run before measuring or drawing. setBatteryLevel records level, scale and charging
 * state, derives the low-power flag and requests a redraw.
 */
package com.brimetia.iosmodule.ios7;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

public class Ios7CustomSbBattery extends View {
    private final static boolean DEBUG = false;
    private final static String TAG = "StatusBattery";

    // Power saver warning
    private static final int POWER_WARNING = 20;
    private boolean charging;
    private boolean lowPower;

    private final Context context;
    private int batteryLevel = 0;
    /**
     * Never zero after setBatteryLevel, because a zero scale is replaced by DEFAULT_SCALE; it
     * divides both the low-power percentage and the fill length.
     */
    private int batteryScale = DEFAULT_SCALE;

    private static final int DEFAULT_SCALE = 100;

    private Paint paint;
    // all mesaured in pixels
    private float viewWidth;
    private RectF batteryRect; // whole layout
    private RectF batteryOutRect;
    private RectF tipRect;
    private RectF fillRect;

    private boolean thinStroke;  // decides stroke width

    private static final float VIEW_WIDTH_RATIO = 0.12f;
    private static final float VIEW_HEIGHT_RATIO = 0.46f;
    private static final float RADIUS_RATIO = 0.15f;
    private static final float BATTERY_OUT_HEIGHT_WIDTH_RATIO = 0.407f;

    /**
     * Views built in code are not inflated, so onFinishInflate is called here to create the Paint
     * and the measured width; for the XML constructor the framework makes that call.
     */
    public Ios7CustomSbBattery(Context context) {
        super(context);
        this.context = context;
        onFinishInflate();
    }

    public Ios7CustomSbBattery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (batteryRect == null) {
            return;
        }
        // The body, tip and fill rects are computed on the first draw after each onLayout and then
        // reused.
        if (batteryOutRect == null) {
            // caculate battery position

            // Battery
            float absWidth = Math.abs(batteryRect.right - batteryRect.left);
            float absHeight = Math.abs(batteryRect.bottom - batteryRect.top);

            // The body keeps 72% of the width and 46% of the height: a 100 x 40 px area gets a 10
            // px left inset, an 18 px right inset and 10.8 px top and bottom, leaving the right
            // inset for the tip.
            float paddingLeft = (100f * absWidth) / 1000f;
            float paddingRight = (180f * absWidth) / 1000f;
            float paddingTopBottom = 0.54f * absHeight / 2f;
            batteryOutRect = new RectF(
                    batteryRect.left + paddingLeft,
                    batteryRect.top + paddingTopBottom,
                    batteryRect.right - paddingRight,
                    batteryRect.bottom - paddingTopBottom
            );
            // shrink the body until the tip fits into the right padding
            while ((batteryOutRect.right - batteryOutRect.left) * 0.11f > (paddingRight - paddingLeft)) {
                Log.d("msg", "(mBatteryOutRect.right - mBatteryOutRect.left) * tipRadioInOut="
                        + (batteryOutRect.right - batteryOutRect.left) * 0.11f);
                Log.d("msg", "paddingRight=" + paddingRight);
                // Each step trims 1% of the area width from the body's right edge.
                float shrinkStep = (10f * absWidth) / 1000f;
                batteryOutRect.right = batteryOutRect.right - shrinkStep;
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        if (!thinStroke) {
            paint.setStrokeWidth(2.0f);
        } else {
            paint.setStrokeWidth(1.0f);
        }

        // setColor also resets alpha, so the 205 alpha left by a previous fill does not carry over
        // to the outline.
        paint.setColor(Ios7CustomSignalView.getTextColor());

        float roundRadius = (batteryOutRect.bottom - batteryOutRect.top) * RADIUS_RATIO;
        canvas.drawRoundRect(batteryOutRect, roundRadius, roundRadius, paint);

        if (tipRect == null) {
            float top, bottom, left, right;
            left = batteryOutRect.right;
            // The tip covers 30% to 70% of the body height, starts at the body's right edge and is
            // 11% of the body width wide.
            bottom = 700f * (batteryOutRect.bottom - batteryOutRect.top) / 1000f + batteryOutRect.top;
            top = 300f * (batteryOutRect.bottom - batteryOutRect.top) / 1000f + batteryOutRect.top;
            right = (batteryOutRect.right - batteryOutRect.left) * 0.11f + left;

            tipRect = new RectF(left, top, right, bottom);
        }
        float tipRoundRadius = (tipRect.bottom - tipRect.top) / 2f;
        float tipInterval = 500f * tipRoundRadius / 1000f;
        // leftTipRect is a circle of radius r, half the tip height, centred r/2 right of the tip's
        // left edge; clipTipRect keeps the part from that centre to the tip's right edge. A 20 px
        // body gives an 8 px tip, r = 4 and a centre 2 px in, so a tip wider than 6 px shows a
        // full half-disc.
        RectF leftTipRect = new RectF(tipRect.left + tipInterval - tipRoundRadius, tipRect.top,
                tipInterval + tipRoundRadius + tipRect.left, tipRect.bottom);
        RectF clipTipRect = new RectF(tipRect.left + tipInterval, tipRect.top,
                tipRect.right + tipInterval - tipRoundRadius / 2f, tipRect.bottom);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1.0f);

        // The outline is already drawn, so this clip limits only the tip drawn next.
        canvas.save();
        canvas.clipRect(clipTipRect);
        canvas.drawRoundRect(leftTipRect, tipRoundRadius, tipRoundRadius, paint);
        canvas.restore();

        // draw fill Rect
        if (fillRect == null) {
            float fillPaddingLeft, fillPaddingRight, fillPaddingTop, fillPaddingBottom;
            // The fill is inset from the body on all sides by 12% of the body height, leaving a
            // gap inside the outline.
            fillPaddingRight = fillPaddingLeft = fillPaddingTop = fillPaddingBottom
                    = 120f * (batteryOutRect.bottom - batteryOutRect.top) / 1000f;
            fillRect = new RectF(batteryOutRect.left + fillPaddingLeft, batteryOutRect.top + fillPaddingTop,
                    batteryOutRect.right - fillPaddingRight, batteryOutRect.bottom - fillPaddingBottom);
        }

        float fillWidth = fillRect.right - fillRect.left;
        float padding = 0.0f;
        if (batteryLevel > 0) {
            // padding is the empty part cut from the right: level 40 of 100 with a 50 px fill
            // width gives 30, so 20 px is drawn. A level at or above the scale fills fully, and
            // zero or below draws nothing.
            padding = batteryLevel >= batteryScale ? 0.0f : (batteryScale - batteryLevel) * fillWidth / batteryScale;
            // Low power wins over charging: red, then green, both at alpha 205; otherwise the
            // outline colour.
            if (!lowPower) {
                if (charging) {
                    paint.setColor(Color.GREEN);
                    paint.setAlpha(205);
                } else {
                    paint.setColor(Ios7CustomSignalView.getTextColor());
                }
            } else {
                paint.setColor(Color.RED);
                paint.setAlpha(205);
            }

            paint.setStyle(Paint.Style.FILL);
            paint.clearShadowLayer();

            // draw fill in battery
            canvas.save();
            canvas.clipRect(batteryRect);
            canvas.drawRect(fillRect.left, fillRect.top, fillRect.right - padding, fillRect.bottom, paint);
            canvas.restore();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        thinStroke = metrics.widthPixels <= 320;

        // 12% of the screen width, such as 86.4 px on a 720 px screen, which onMeasure truncates
        // to 86.
        viewWidth = metrics.widthPixels * VIEW_WIDTH_RATIO;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // onLayout gets parent coordinates, so the size is taken as right - left and bottom - top,
        // then inset by the padding.
        batteryRect = new RectF(
                getPaddingLeft() + 0.0f,
                getPaddingTop() + 0.0f,
                right - left - getPaddingRight(),
                bottom - top - getPaddingBottom());
        // Clearing the cache makes the next onDraw rebuild all three rects for the new size.
        batteryOutRect = tipRect = fillRect = null;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(
                (int) viewWidth + getPaddingLeft() + getPaddingRight(),
                getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
    }

    public void setChargingStatus(boolean status) {
        // Requests no redraw; the new colour appears on the next invalidation.
        charging = status;
    }

    public void setBatteryLevel(int level, int scale, boolean chargingStatus) {
        this.batteryLevel = level;
        this.batteryScale = scale == 0 ? DEFAULT_SCALE : scale;
        this.charging = chargingStatus;
        // Integer percentage for the low-power test: level 19 of 100 gives 19, and level 50 of 255
        // gives 5000 / 255 = 19, both under 20.
        int lvl = level * 100 / batteryScale;
        lowPower = lvl < POWER_WARNING;
        postInvalidate();
    }
}
