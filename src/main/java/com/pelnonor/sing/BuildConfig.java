package com.pelnonor.sing;

public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.pelnonor.sing";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "vendor";
    public static final int VERSION_CODE = 240307190;
    public static final String VERSION_NAME = "1.0.0";
    public static final String SUB = "vendor";
    public static final String ROOT = "vendor";
    public static final String BUILD_NUMBER = "4618";
    public static final String TAG = "null";
    public static final String RELEASE_TYPE = "RELEASE";
    public static final String RELEASE_CHANNEL = "RELEASE";
    public static final String BUILD_TIME = "2405161809";

}
