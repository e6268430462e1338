package br.calvavel.development;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.calvavel.development";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.36.0";
  public static final int VERSION_CODE = 51;
}
