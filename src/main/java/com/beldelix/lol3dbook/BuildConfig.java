package com.beldelix.lol3dbook;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.beldelix.lol3dbook";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "playstore";
  public static final int VERSION_CODE = 36;
  public static final String VERSION_NAME = "2.1.2";
  // Fields from build type: release
  public static final String UPDATE_SERVER = "http://update-server.example/fenix/api/";
}
