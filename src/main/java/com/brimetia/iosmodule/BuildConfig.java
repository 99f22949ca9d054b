package com.brimetia.iosmodule;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
