package app.callback;

import com.google.gson.JsonElement;
import com.zendemex.doctor.im.PacketResponseBean;

/**
 * 请求响应回调监听
 */
public interface PacketListener {

    /**
     * @param code     响应码
     * @param response 服务端响应的数据
     */
    void onPacket(int code, PacketResponseBean<JsonElement> response);
}
