package sk.dorvaro.itimer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "sk.dorvaro.itimerad";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "adVersion";
  public static final int VERSION_CODE = 79;
  public static final String VERSION_NAME = "3.3.38";
}
