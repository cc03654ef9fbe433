package com.app.main.api;

import com.dubmic.basic.http.internal.InternalTask;

/** Deletes the notices of a type (msgType). */
public class MessageDeleteRequest extends InternalTask<Object> {
    @Override
    public String getPath() {
        return "/message/message/deleteMessage";
    }
}
