package com.dubmic.basic.system;

/** Where the app is: 0 starting, 1 foreground, 2 background. */
public class AppStatusInfo {
    public static int appStatus = 0;
}
