/*
 * Holds a version string as a constant, and its private constructor blocks instantiation.
 */
package calsavan.sdk.common.gson.internal;

public final class GsonBuildConfig {
  
  public static final String VERSION = "2.8.5";
  
  private GsonBuildConfig() {}
}
