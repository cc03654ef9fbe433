// Stand-in for the JsBridge library, which no registry serves: a native handler the page calls with its data and its own URL.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, String pageUrl, CallBackFunction function);
}
