package com.brimetia.iosmodule.utils;

import android.graphics.Typeface;
import android.widget.TextView;

public class ViewUtils {
    /** Applies the typeface; a font that failed to load (null) leaves the view as it is. */
    public static void setTypeface(TextView view, Typeface typeface) {
        if (view != null && typeface != null) {
            view.setTypeface(typeface);
        }
    }
}
