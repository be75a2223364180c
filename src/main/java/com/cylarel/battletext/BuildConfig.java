package com.cylarel.battletext;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cylarel.battletext";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gplay";
  public static final int VERSION_CODE = 20037;
  public static final String VERSION_NAME = "2.0.37";
}
