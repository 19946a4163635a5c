package com.garrolor.olympic_diving;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garrolor.olympic_diving";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "armv7";
  public static final int VERSION_CODE = 2150;
  public static final String VERSION_NAME = "1.50";
  // Fields from product flavor: armv7
  public static final String MURL_FLAVOR = "google_free";
}
