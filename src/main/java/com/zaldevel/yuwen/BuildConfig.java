package com.zaldevel.yuwen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zaldevel.yuwen";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mahuatun";
  public static final int VERSION_CODE = 20251202;
  public static final String VERSION_NAME = "5.0";
}
