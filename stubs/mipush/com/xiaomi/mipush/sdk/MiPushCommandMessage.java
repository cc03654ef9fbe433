// Stand-in for the Xiaomi push SDK, which no registry serves: the message beans the push receiver hands to the app; only what this app calls.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    public String command;
    public List<String> commandArguments;
    public long resultCode;
}
