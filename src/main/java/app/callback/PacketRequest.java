/*
 * Client-to-server request body: the type, code, version and data handled by PacketRequestBean,
 * plus a conversation id serialized under the JSON key "ci".
 */
package app.callback;

import androidx.annotation.NonNull;

import com.dubmic.basic.gson.GsonUtil;
import com.google.gson.annotations.SerializedName;
import com.zendemex.doctor.im.PacketRequestBean;

/**
 * 客户端向服务端的请求实体
 */
public class PacketRequest<T> extends PacketRequestBean {

    /**
     * 会话ID
     */
    @SerializedName("ci")
    public String conversationId;

    public PacketRequest(String type, int code, String version, String conversationId, Object data) {
        super(type, code, version, data);
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return this.conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    @NonNull
    @Override
    public String toString() {
        // Renders the whole request, inherited fields included, as JSON through GsonUtil, so
        // logging a request prints its JSON.
        return GsonUtil.createGson().toJson(this);
    }

}
