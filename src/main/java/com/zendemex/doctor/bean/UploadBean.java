package com.zendemex.doctor.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A chat send task for MessageTaskManager: the images and voices to upload first, then the message form
 * (targetId, imType, messageType, body, businessId, statistics, roleType). type 7 is an IM message; id ties the
 * listeners' callbacks to the message.
 */
public class UploadBean {
    public int type;
    public String id;
    public ArrayList<AppraisalImageBean> images;
    public ArrayList<VoiceBean> voices;
    public final Map<String, String> params = new LinkedHashMap<>();

    public UploadBean(int type, String id) {
        this.type = type;
        this.id = id;
    }

    public void addParams(String name, String value) {
        params.put(name, value);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<AppraisalImageBean> getImages() {
        return images;
    }

    public void setImages(ArrayList<AppraisalImageBean> images) {
        this.images = images;
    }
}
