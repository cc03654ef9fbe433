package app.callback;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class WsRequestHolder {

    public volatile static WsRequestHolder instance;

    public Request request;

    /**
     * Static and never reset, so it stays true after the first reuse.
     */
    public static boolean reused = false;

    public WsRequestHolder(String url, ImWebSocket listener){
        buildRequest(url, listener);
    }

    /**
     * The first call's url and listener build the request. Later calls return that same instance,
     * ignore their arguments and set reused to true.
     */
    public static WsRequestHolder getInstance(String url, ImWebSocket listener) {
        if(instance == null){
            synchronized (WsRequestHolder.class){
                if(instance==null){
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
