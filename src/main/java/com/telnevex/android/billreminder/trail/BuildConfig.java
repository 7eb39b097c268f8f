package com.telnevex.android.billreminder.trail;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.telnevex.android.billreminder.trail";
  public static final String BUILD_TYPE = "release";
  // Fields from build type: release
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 92;
  public static final String VERSION_NAME = "2.8";
}
