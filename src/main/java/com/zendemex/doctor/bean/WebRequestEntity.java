package com.zendemex.doctor.bean;

import java.util.List;

/**
 * A request a web page asks the app to send; parameters are its form fields.
 */
public class WebRequestEntity {

    public List<Parmart> parameters;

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
