package anm.union;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "anm.union";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "anmNativePay";
  public static final String FLAVOR_channel = "anm";
  public static final String FLAVOR_pay = "nativePay";
}
