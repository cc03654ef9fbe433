package com.zendemex.base.comm.entity;

import app.data.holder.Item;

/**
 * Message handed to a screen through the LiveData bus: a type code and its payload. It is the bus's Item (type is its
 * code, data its value), as the call screens observe their key with Item.
 */
public class LiveDataEntity extends Item {

    public int getType() {
        return code;
    }

    public void setType(int type) {
        code = type;
    }

    public Object getData() {
        return value;
    }

    public void setData(Object data) {
        value = data;
    }
}
