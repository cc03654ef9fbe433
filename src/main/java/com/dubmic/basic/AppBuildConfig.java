package com.dubmic.basic;

/** Build facts of the app, set by the application at start. */
public class AppBuildConfig {
    public static boolean DEBUG = false;
    public static String BUILD_TYPE = "release";
    public static String APP_IDENTITY = "";
    public static String VERSION_NAME = "";
    public static int VERSION_CODE = 0;
    public static String API_VERSION_NAME = "";
    public static long TIMESTAMP = 0L;
}
