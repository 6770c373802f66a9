package com.dalvevel.tony.smarthouse;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalvevel.zg.anba";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "anba";
  public static final int VERSION_CODE = 432;
  public static final String VERSION_NAME = "1.0.4";
}
