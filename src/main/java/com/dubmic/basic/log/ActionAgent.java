package com.dubmic.basic.log;

import com.dubmic.basic.gson.GsonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/** Records an app action (type, code, action, data) in the log and asks the sender to upload the logs. */
public class ActionAgent {
    public static void event(int type, int code, String action, Object data) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("type", type);
        event.put("code", code);
        event.put("action", action);
        event.put("data", data);
        event.put("time", System.currentTimeMillis());
        Log.i("ActionAgent", GsonUtil.createGson().toJson(event));
        Sender sender = Config.getSender();
        if (sender != null) sender.send("action");
    }
}
