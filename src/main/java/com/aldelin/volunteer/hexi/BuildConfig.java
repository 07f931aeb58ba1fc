package com.aldelin.volunteer.hexi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.aldelin.volunteer.hexi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hexi";
  public static final int VERSION_CODE = 125;
  public static final String VERSION_NAME = "1.1.5";
  public static final String SERER_NAME = "http://203.0.113.10:8080";
  public static final String SERER_NAME_CENTER = "http://203.0.113.10:18080";
}
