package com.zendemex.doctor.bean;

/**
 * New app version: version name, release notes (message), download url, isForce 1 for a forced
 * update; apkPath is where the download was saved.
 */
public class CheckVersionBean {

    public String version;
    public String message;
    public int isForce;
    public String downloadUrl;
    public String apkPath;

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
