package com.melrovia.apps.QMoves;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean(null);
  public final static String APPLICATION_ID = "com.melrovia.apps.QMoves";
  public final static String BUILD_TYPE = "release";
}
