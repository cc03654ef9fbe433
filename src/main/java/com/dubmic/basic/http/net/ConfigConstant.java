package com.dubmic.basic.http.net;

/** The API address, SCHEME + HOST (system properties api.scheme and api.host, else AppConstants' https:// and apiHost), and the gateway fields sent with requests. */
public class ConfigConstant {
    public static String SCHEME = System.getProperty("api.scheme", "https://");
    public static String HOST = System.getProperty("api.host", "api.main.example");
    public static String GATEWAY_VERSION = "1";
    public static String PACKAGE_NAME = "com.zendemex.doctor";
}
