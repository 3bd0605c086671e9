package cn.peltetia.aresbook;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.peltetia.aresbook";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "default_pro";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.1.2";
}
