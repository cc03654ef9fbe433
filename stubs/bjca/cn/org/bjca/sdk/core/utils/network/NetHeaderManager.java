// Stand-in for the BJCA e-signature SDK, which no registry serves: there is no certificate service here, so calls answer what happened; only what this app calls.
package cn.org.bjca.sdk.core.utils.network;

import java.util.HashMap;
import java.util.Map;

public class NetHeaderManager {
    private static final NetHeaderManager INSTANCE = new NetHeaderManager();
    private final Map<String, String> headers = new HashMap<>();

    public static NetHeaderManager getStance() {
        return INSTANCE;
    }

    public Map<String, String> getNetHeaderMap() {
        return headers;
    }
}
