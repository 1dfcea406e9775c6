package com.drasadex.group.mall;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drasadex.group.mall";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.0.1";
  public static final String AUTH_SECRET = "YOUR_AUTH_SECRET";
}
