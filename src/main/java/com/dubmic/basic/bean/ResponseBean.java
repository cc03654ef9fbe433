/*
 * Holds a parsed API reply: a result code where 1 means success, a message, a typed payload and an
 * expiry time. Local failures reuse it with -1 or an HTTP status as the result.
 */
package com.dubmic.basic.bean;

/** The shape of every API response: result (1 is success), msg and data. */
public class ResponseBean<T> {
    private int result;
    private String msg;
    private T data;
    private long expireTime;

    public ResponseBean() {
    }

    /**
     * Used to build failures such as -1 or an HTTP status, with no data.
     */
    public ResponseBean(int result, String msg) {
        this.result = result;
        this.msg = msg;
    }

    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public T getData() { return data; }
    public void setData(T data) { this.data = data; }
    public long getExpireTime() { return expireTime; }
    public void setExpireTime(long expireTime) { this.expireTime = expireTime; }
}
