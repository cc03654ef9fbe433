/*
 * Generic response envelope whose fields Gson maps to the short JSON keys e, sn, a, ct and d. The
 * fields are public and are also exposed through getters and setters.
 */
package zendemex.base.model;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 *
 * 接口数据对象，包含错误码、客户端生成的唯一序列号、内容信息、时间戳以及实际数据。
 * */
public class ApiResponse<T> {
    /**
     * 错误码
     */
    @SerializedName(value = "e")
    public int code;
    /**
     * 客户端生成的唯一序列号
     */
    @SerializedName(value = "sn")
    public String sn;
    /**
     * 内容
     */
    @SerializedName(value = "a")
    public String msg;
    /**
     * 时间戳
     */
    @SerializedName(value = "ct")
    public long time;
    /**
     * 实际数据
     */
    @SerializedName(value = "d")
    public T data;

    /**
     * 用错误码、内容和实际数据构造对象，序列号与时间戳在此生成。
     * */
    public ApiResponse(int code, String msg, T data) {
        // sn and time are fresh for each construction. sn is a random UUID with its four hyphens
        // removed, 32 hex characters, and time is the current epoch milliseconds. setSn and
        // setTime can replace both later.
        this.code = code;
        this.msg = msg;

        // 客户端用 UUID 生成唯一序列号
        this.sn = UUID.randomUUID().toString().replace("-", "");
        // 当前时间戳
        this.time = System.currentTimeMillis();
        this.data = data;
    }

    // 以下是各属性的getter和setter方法
    public void setCode(int code) {
        this.code = code;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getCode() {
        return code;
    }

    public String getSn() {
        return sn;
    }

    public long getTime() {
        return time;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setData(T data) {
        this.data = data;
    }
}
