package app.callback;

import java.util.concurrent.TimeUnit;

import m.f0;
import m.h0;

public class WsRequestHolder {

    public volatile static WsRequestHolder instance;

    public h0 request;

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
        f0.b builder = new f0.b();
        f0 client = builder.b(50, TimeUnit.SECONDS)
                .d(30, TimeUnit.SECONDS)
                .e(30, TimeUnit.SECONDS)
                .c(5, TimeUnit.SECONDS)
                .c(false)
                .a();

        h0 request = new h0.a()
                .c()
                .b(url)
                .a();
        this.request = request;
    }

    public h0 getRequest() {
        return request;
    }
}
