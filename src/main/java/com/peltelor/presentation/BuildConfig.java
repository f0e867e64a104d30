package com.peltelor.presentation;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.peltelor.presentation";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.0.3";
  public static final String BUILD_CHECKSUM = "YOUR_SECRET_HERE";
  public static final int FEATURE_LEVEL = 1;
}
