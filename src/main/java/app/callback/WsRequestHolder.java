/*
 * Caches one OkHttp request for a WebSocket URL as a lazily created singleton. getInstance keeps
 * the current holder while the URL matches and replaces it when the URL changes; the constructor
 * builds the GET request, and callers read it through getRequest.
 */
package app.callback;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class WsRequestHolder {

    public volatile static WsRequestHolder instance;

    public Request request;
    private String url;

    /**
     * Static flag set to true by getInstance each time the cached holder is returned.
     */
    public static boolean reused = false;

    public WsRequestHolder(String url, ImWebSocket listener){
        this.url = url;
        buildRequest(url, listener);
    }

    /**
     * The url and listener build the request. Later calls with the same url return that same instance
     * and set reused to true; another url builds a new one.
     */
    public static WsRequestHolder getInstance(String url, ImWebSocket listener) {
        // The volatile field plus the second check inside the lock stop two threads asking for a
        // new URL from each building a holder.
        if(instance == null || !instance.url.equals(url)){
            synchronized (WsRequestHolder.class){
                if(instance == null || !instance.url.equals(url)){
                    instance = new WsRequestHolder(url, listener);
                }else{
                    reused = true;
                }
            }
        }else{
            reused = true;
        }
        return instance;
    }

    /**
     * Produces a plain GET request for the url; OkHttp's Request.Builder accepts ws and wss
     * schemes and throws on a malformed url.
     */
    private void buildRequest(String url, ImWebSocket listener) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient client = builder.connectTimeout(50, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .pingInterval(5, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();

        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }
}
