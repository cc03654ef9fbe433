/*
 * Describes an incoming packet that Gson fills from JSON. It shares the keys ti, mi, mt, gi, b and
 * ct with the request packet, and adds the ri, si, rui and sm keys. There is no explicit
 * constructor, so fields keep Java defaults when their keys are absent. The creation time is a
 * boxed Long, so a missing "ct" stays null rather than becoming 0.
 */
package com.zendemex.doctor.im;

import com.google.gson.annotations.SerializedName;

public class PacketResponseBean<T> {
    /**
     * The "ti" key, which the request packet stores as traceId, lands in messageCode here.
     */
    @SerializedName("ti")
    public String messageCode;

    @SerializedName("mi")
    public String id;

    @SerializedName("mt")
    public int type;

    @SerializedName("ri")
    public String toId;

    @SerializedName("si")
    public String fromId;

    @SerializedName("gi")
    public String groupId;
    @SerializedName("rui")
    public String grui;
    /**
     * Because T is erased at runtime, Gson needs a TypeToken with a concrete type to decode "b"
     * into T; without one the body comes back as a generic map structure.
     */
    @SerializedName("b")
    public T data;
    /**
     * Null when "ct" is missing, so unboxing getCreatTime() into a long would throw a
     * NullPointerException.
     */
    @SerializedName("ct")
    public Long creatTime;
    @SerializedName("sm")
    public String sendtype;

    public Long getCreatTime() {
        return creatTime;
    }

    public T getData() {
        return data;
    }

    public String getFromId() {
        return fromId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGrui() {
        return grui;
    }

    public String getId() {
        return id;
    }

    public String getMessageCode() {
        return messageCode;
    }

    public String getSendtype() {
        return sendtype;
    }

    public String getToId() {
        return toId;
    }

    public int getType() {
        return type;
    }

    public void setCreatTime(Long creatTime) {
        this.creatTime = creatTime;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGrui(String grui) {
        this.grui = grui;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessageCode(String messageCode) {
        this.messageCode = messageCode;
    }

    public void setSendtype(String sendtype) {
        this.sendtype = sendtype;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
