package com.dubmic.module.share;

/** The app ids and secrets of the share and sign SDKs, set by the application at start. */
public class Constants {
    public static String WE_CHAT_APP_ID = "";
    public static String WE_CHAT_SECRET = "";
    public static String QQ_APP_ID = "";
    public static String WE_BO_APP_KEY = "";
    public static String WE_BO_SECRET = "";
    public static String DINGDING_APP_ID = "";
    public static String AUTO_SIGN_DEBUG = "";
    public static String AUTO_SIGN_RELEASE = "";
}
