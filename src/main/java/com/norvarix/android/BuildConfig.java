package com.norvarix.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norvarix.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "liveProductionLiveInmobiAds";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "4.1.1";
  // Fields from product flavor: liveProduction
  public static final String FLAVOR_product = "liveProduction";
  // Fields from product flavor: live
  public static final String FLAVOR_theme = "live";
  // Fields from product flavor: inmobiAds
  public static final String FLAVOR_ad_provider = "inmobiAds";
}
