// Stand-in for the Aliyun player SDK and its player-view module, which no registry serves: plays through android.media.MediaPlayer; only what this app calls.
package com.aliyun.player.bean;

public class ErrorInfo {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
