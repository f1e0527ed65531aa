package com.ixsara.v5yibao;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixsara.phphf.chjf";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "YingYongBao";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "1.7.0";
  public static final boolean LOG_DEBUG = false;
}
