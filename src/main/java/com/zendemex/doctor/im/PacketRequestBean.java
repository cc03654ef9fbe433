/*
 * Describes an outgoing packet that Gson writes under short JSON keys, with a generic body of type
 * T under "b". The constructor sets both the trace id and the message id to the same value and
 * stamps the creation time from the wall clock. toString produces the JSON form of the whole
 * packet.
 */
package com.zendemex.doctor.im;

import androidx.annotation.NonNull;

import com.dubmic.basic.gson.GsonUtil;
import com.google.gson.annotations.SerializedName;

public class PacketRequestBean<T> {

    /**
     * These placeholder defaults are written into every packet unless a caller reassigns the
     * public fields, since no constructor argument sets them.
     */
    @SerializedName("appId")
    public String appId = "YOUR_APP_ID";

    @SerializedName("clientAppId")
    public String clientAppId = "YOUR_CLIENT_APP_ID";

    @SerializedName("ti")
    public String traceId;

    @SerializedName("mi")
    public String id;

    @SerializedName("mt")
    public int type;

    @SerializedName("gi")
    public String groupId;

    @SerializedName("b")
    public T data;
    @SerializedName("ct")
    public long createTime;

    public PacketRequestBean(String traceId, int type, String groupId, T data) {
        super();
        this.traceId = traceId;
        // The message id starts equal to the trace id; setId and setTraceId can later make them
        // differ.
        this.id = traceId;
        this.type = type;
        this.groupId = groupId;
        this.data = data;
        // Milliseconds since the epoch at construction time, not at send time; setCreateTime can
        // overwrite it.
        this.createTime = System.currentTimeMillis();
    }


    public long getCreateTime() {
        return createTime;
    }

    public T getData() {
        return data;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getId() {
        return id;
    }

    public String getTraceId() {
        return traceId;
    }

    public int getType() {
        return type;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setType(int type) {
        this.type = type;
    }

    @NonNull
    @Override
    public String toString() {
        // Builds a new Gson through GsonUtil on every call, so the string form is the JSON body
        // rather than a field dump.
        return GsonUtil.createGson().toJson(this);
    }
}
