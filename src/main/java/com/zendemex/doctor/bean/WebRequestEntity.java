package com.zendemex.doctor.bean;

import java.util.List;

/**
 * A request a web page asks the app to send: the API path and its form fields.
 */
public class WebRequestEntity {

    public String path;
    public List<Parmart> parameters;

    public String getPath() {
        return path;
    }

    public List<Parmart> getParameters() {
        return parameters;
    }

    public static class Parmart {

        public String key;
        public String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
