package com.pos.cupsealer;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.pos.cupsealer";
  public static final String BUILD_TYPE = "debug";
  public static final String VERSION_NAME = "1.0.0";
  public static final int VERSION_CODE = 1;

  // Supabase Base URL
  public static final String SUPABASE_URL = "https://api.example";

  // Supabase Anon / Publishable Key
  public static final String SUPABASE_ANON_KEY = "YOUR_SUPABASE_ANON_KEY";
}
