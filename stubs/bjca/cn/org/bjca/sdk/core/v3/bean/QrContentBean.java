// Stand-in for the BJCA e-signature SDK, which no registry serves: there is no certificate service here, so calls answer what happened; only what this app calls.
package cn.org.bjca.sdk.core.v3.bean;

public class QrContentBean {
    private String scene;
    private String clientId;
    private String requestId;
    private String signProcessId;
    private String sysTag;
    private String timestamp;
    private String uniqueId;
    private String userId;

    public String getScene() {
        return scene;
    }

    public String getClientId() {
        return clientId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSignProcessId() {
        return signProcessId;
    }

    public String getSysTag() {
        return sysTag;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getUserId() {
        return userId;
    }
}
