/*
 * Gson model of a granted upload, parsed from the config reply. InternalUploadActuator posts its
 * credentials, policy, object key and callback as form fields to host. linkUrl is the address the
 * file will have. file is the local file, which InternalUploadTask sets after parsing.
 */
package com.dubmic.basic.http.oss;

import java.io.File;

/** An upload the server granted: the host and form fields to post the file with, and the link it will have. */
public class OssBean {
    private String accessId;
    private String policy;
    private String signature;
    private String key;
    private String callback;
    private String host;
    private String linkUrl;
    /**
     * transient keeps Gson from reading or writing it, so only code sets it and the reply never
     * does.
     */
    private transient File file;

    public String getAccessId() { return accessId; }
    public void setAccessId(String accessId) { this.accessId = accessId; }
    public String getPolicy() { return policy; }
    public void setPolicy(String policy) { this.policy = policy; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getCallback() { return callback; }
    public void setCallback(String callback) { this.callback = callback; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public String getLinkUrl() { return linkUrl; }
    public void setLinkUrl(String linkUrl) { this.linkUrl = linkUrl; }
    public File getFile() { return file; }
    public void setFile(File file) { this.file = file; }
}
