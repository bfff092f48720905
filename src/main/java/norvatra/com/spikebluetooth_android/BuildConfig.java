package norvatra.com.spikebluetooth_android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "norvatra.com.spikebluetooth_android";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 46;
  public static final String VERSION_NAME = "1.0.8-SNAPSHOT";
}
