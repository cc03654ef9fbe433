// Stand-in for the Xiaomi push SDK, which no registry serves: the message beans the push receiver hands to the app; only what this app calls.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Map;

public class MiPushMessage implements Serializable {
    public String topic;
    public String alias;
    public String userAccount;
    public Map<String, String> extra;
}
