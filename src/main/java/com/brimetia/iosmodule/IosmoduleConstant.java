/*
 * Holds a single shared float constant and has no behavior.
 */
package com.brimetia.iosmodule;

public class IosmoduleConstant {
    public static final float TEXTVIEW_LEFT_DRAWABLE_FACTOR = 2.0f;
}
