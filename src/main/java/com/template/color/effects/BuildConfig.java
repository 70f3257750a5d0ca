package com.template.color.effects;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.DTAD.ColorEffectsBlackandWhitePhotoEditor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comDTADColorEffectsBlackandWhitePhotoEditor";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1";
}
