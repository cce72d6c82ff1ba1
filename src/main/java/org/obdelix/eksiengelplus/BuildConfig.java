package org.obdelix.eksiengelplus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "github";

  public static final int VERSION_CODE = 606;

  public static final String VERSION_NAME = "0.6.6";

  public static final String APPLICATION_ID = "org.obdelix.eksiengelplus";

  public static final boolean SELF_UPDATE = true;

  public static final String POLICY_URL = "https://updates.example/policy/app-v1.json";
}
