package com.ixletix.android.campus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.sc.mba.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sc_mba";
  public static final int VERSION_CODE = 142;
  public static final String VERSION_NAME = "4.3.1";
  // Fields from build type: release
  public static final boolean USE_CRASHLYTICS = true;
}
