/*
 * Wraps a server reply as a status string, a message and an untyped data payload. getDataBean
 * round-trips an object payload through Gson JSON to produce a DataBean. getDataList returns a
 * list payload directly. Both fall back to new empty objects.
 */
package cn.org.bjca.sdk.core.inner.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NetBean implements Serializable {

    public static final long serialVersionUID = 1360541984622801161L;
    /**
     * A new NetBean passes check() until status is replaced, while its message starts as a failure
     * text.
     */
    public String status = "0";
    public String message = "服务器获取数据失败";
    public Object data;

    public NetBean() {
    }

    public NetBean(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public boolean check() {
        return status.equals("0");
    }

    public Object getData() {
        return data;
    }

    public DataBean getDataBean() {
        if (getData() != null) {
            // Strings, booleans and lists are not mapped onto DataBean fields; they give an empty
            // bean without calling Gson.
            if (getData() instanceof String || getData() instanceof Boolean || getData() instanceof List) {
                return new DataBean();
            }
            Gson gson = new Gson();
            String temp = gson.toJson(getData());
            return gson.fromJson(temp, DataBean.class);
        }
        return new DataBean();
    }

    public List getDataList() {
        if (getData() != null) {
            if (getData() instanceof List) {
                return (ArrayList) getData();
            }
        }
        return new ArrayList();
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * 判断code是否是特定的code
     *
     * @param status code码
     * @return bool值
     */
    public boolean check(String status) {
        return this.status.equals(status);
    }
}
