// Stand-in for the JsBridge library, which no registry serves: a WebView whose pages get window.WebViewJavascriptBridge (callHandler/registerHandler) to call the handlers registered here, and which calls page handlers with callHtml.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private static final String NATIVE = "JsBridgeNative";
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;var cbs={},hs={},n=0;"
            + "function str(d){return d==null?null:(typeof d==='string'?d:JSON.stringify(d));}"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='cb_'+(++n);cbs[id]=cb;}" + NATIVE + ".send(name,str(data),id,location.href);},"
            + "registerHandler:function(name,fn){hs[name]=fn;},"
            + "_fromNative:function(m){if(m.responseId){var c=cbs[m.responseId];delete cbs[m.responseId];if(c)c(m.data);return;}"
            + "var id=m.callbackId,h=hs[m.handlerName],r=function(d){if(id)" + NATIVE + ".respond(id,str(d));};if(h)h(m.data,r);else r(null);}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private long nextId;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // Messages cross through this JavaScript interface object and evaluateJavascript, where
        // the library passes them through a custom URL scheme that its WebViewClient intercepts.
        addJavascriptInterface(new Native(), NATIVE);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) handlers.put(handlerName, handler);
    }

    public void callBack(String handlerName, String data) {
        callHtml(handlerName, data, null);
    }

    public void callHtml(String handlerName, String data, CallBackFunction callback) {
        JSONObject m = new JSONObject();
        try {
            m.put("handlerName", handlerName);
            m.put("data", data);
            if (callback != null) {
                String id = "native_" + (++nextId);
                callbacks.put(id, callback);
                m.put("callbackId", id);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        toPage(m);
    }

    void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    private void toPage(JSONObject message) {
        evaluateJavascript("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._fromNative(" + message + ");", null);
    }

    private class Native {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId, final String pageUrl) {
            post(() -> {
                CallBackFunction reply = answer -> {
                    if (callbackId == null || callbackId.isEmpty()) return;
                    JSONObject m = new JSONObject();
                    try {
                        m.put("responseId", callbackId);
                        m.put("data", answer);
                    } catch (JSONException e) {
                        return;
                    }
                    post(() -> toPage(m));
                };
                BridgeHandler handler = handlers.get(handlerName);
                // The handler also gets the page's URL, which the library's two-argument handler
                // does not receive.
                if (handler != null) handler.handler(data, pageUrl, reply);
                else reply.onCallBack(null);
            });
        }

        @JavascriptInterface
        public void respond(final String callbackId, final String data) {
            post(() -> {
                CallBackFunction callback = callbacks.remove(callbackId);
                if (callback != null) callback.onCallBack(data);
            });
        }
    }
}
