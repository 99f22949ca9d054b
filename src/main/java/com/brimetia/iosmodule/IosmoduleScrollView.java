/*
 * A ScrollView that works out a vertical overscroll limit in pixels when it is built, by scaling a
 * fixed base distance by the screen density.
 */
package com.brimetia.iosmodule;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ScrollView;

public class IosmoduleScrollView extends ScrollView
{
    private int mMaxYOverscrollDistance;

    private static final int MAX_Y_OVERSCROLL_DISTANCE = 200;

    public IosmoduleScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initBounceListView();
    }

    private void initBounceListView()
    {
        // scale the overscroll distance by the screen density
        final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        final float density = metrics.density;

        // The int cast truncates the result, so density 1.5 gives 300 pixels and density 2.0 gives
        // 400.
        mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
    }
}
