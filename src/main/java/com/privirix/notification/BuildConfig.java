package com.privirix.notification;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
