package com.LorraLor.BlastZone2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.BlastZone2.lite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "demo";
  public static final int VERSION_CODE = 346;
  public static final String VERSION_NAME = "1.37.0.0";
}
