package com.bridania.quantix;

/** Static build constants. */
public final class BuildConfig {
  public static final String SITE = "https://quantix.example";
  public static final String VERSION_NAME = "1.7";
  public static final int VERSION_CODE = 8;
  public static final String APPLICATION_ID = "com.example.quantix";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
}
