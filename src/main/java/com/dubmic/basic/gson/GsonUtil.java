package com.dubmic.basic.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** The Gson the app parses and writes JSON with. */
public class GsonUtil {
    public static Gson createGson() {
        return new GsonBuilder().disableHtmlEscaping().create();
    }
}
