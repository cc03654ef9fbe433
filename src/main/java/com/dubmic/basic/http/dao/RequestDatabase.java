package com.dubmic.basic.http.dao;

import android.content.Context;

/** The on-device store of request data. */
public class RequestDatabase {
    public static final String NAME = "request.db";

    public static void clear(Context context) {
        context.deleteDatabase(NAME);
    }
}
