package com.brimetia.inputmethod.ios7.emoji;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
