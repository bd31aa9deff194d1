package com.ixtetro.icontrol;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixtetro.smartcontrol";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "demoProd";
  public static final int VERSION_CODE = 5212;
  public static final String VERSION_NAME = "5.2.1.2";
  public static final String FLAVOR_app = "demo";
  public static final String FLAVOR_env = "prod";
}
