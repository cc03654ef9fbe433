package com.zendemex.base.comm.entity;

/**
 * Message handed to a screen through the LiveData bus: a type code and its payload.
 */
public class LiveDataEntity {
    private int type;
    private Object data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
