package com.dubmic.basic.log;

/** Uploads the logs kept under a tag. */
public interface Sender {
    void send(String tag);
}
