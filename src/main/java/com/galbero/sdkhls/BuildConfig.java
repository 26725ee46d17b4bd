package com.galbero.sdkhls;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galbero.sdkhls";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fat";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "3.0.45";
}
