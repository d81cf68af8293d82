package com.bradalor.inspiration.utils;

public class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("false");
}
