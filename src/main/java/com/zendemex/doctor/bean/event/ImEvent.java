package com.zendemex.doctor.bean.event;

/**
 * IM event: a status code and the object it concerns.
 */
public class ImEvent {

    public Object object;
    public int status;

    public ImEvent(Object object, int status) {
        this.object = object;
        this.status = status;
    }
}
