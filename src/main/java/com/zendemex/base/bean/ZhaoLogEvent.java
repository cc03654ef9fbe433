package com.zendemex.base.bean;

/**
 * A failed request, posted on the EventBus so it can be written to the local log.
 */
public class ZhaoLogEvent {
    public String path;
    public String params;
    public int code;
    public String message;

    public ZhaoLogEvent(String path, String params, int code, String message) {
        this.path = path;
        this.params = params;
        this.code = code;
        this.message = message;
    }

    public String getPath() {
        return path;
    }

    public String getParams() {
        return params;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
