/*
 * Keeps one process-wide device record and writes it as JSON; InternalHeader passes that JSON to
 * the request signer. The record holds a random id that is created once and stored in
 * SystemDefaults, plus the imei and access token that callers set. getDeviceId loads or creates
 * the id lazily, and toString adds build details to these fields.
 */
package com.dubmic.basic.bean;

import android.os.Build;

import com.dubmic.basic.AppBuildConfig;
import com.dubmic.basic.cache.SystemDefaults;
import com.dubmic.basic.gson.GsonUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** This device as the server knows it: a device id kept across restarts, the imei/oaid and the access token; toString() is the JSON sent with requests. */
public class DeviceBean {
    /**
     * Created on the first getInstance call; the method is synchronized so all threads get the
     * same object.
     */
    private static DeviceBean instance;

    private String deviceId;
    private String imei;
    private String accessToken;

    public static synchronized DeviceBean getInstance() {
        if (instance == null) instance = new DeviceBean();
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls don't each generate and store a different id. An
     * empty stored value means no id exists yet, so a 32-character hex UUID with the dashes
     * removed is made and saved. UserDefaults.init must have run first, or prefs() throws.
     */
    public synchronized String getDeviceId() {
        if (deviceId == null) {
            deviceId = SystemDefaults.getInstance().getValue("device_id", "");
            if (deviceId.isEmpty()) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                SystemDefaults.getInstance().setValue("device_id", deviceId);
            }
        }
        return deviceId;
    }

    public String getImei() { return imei; }
    public void setImei(String imei) { this.imei = imei; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }

    @Override
    public String toString() {
        // LinkedHashMap keeps insertion order, so the JSON fields always come out in this order.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("did", getDeviceId());
        map.put("imei", imei);
        map.put("token", accessToken);
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        // Written as a number, not a string.
        map.put("os", Build.VERSION.SDK_INT);
        map.put("version", AppBuildConfig.VERSION_NAME);
        return GsonUtil.createGson().toJson(map);
    }
}
