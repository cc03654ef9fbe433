// Stand-in for the BJCA e-signature SDK, which no registry serves: there is no certificate service here, so calls answer what happened; only what this app calls.
package cn.org.bjca.sdk.core.bean;

import com.google.gson.Gson;

public class ResultBean {
    private String status;
    private String message;
    private Object data;

    public ResultBean(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
