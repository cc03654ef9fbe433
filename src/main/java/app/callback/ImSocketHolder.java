/*
 * Lazily creates one shared holder through double-checked locking on a volatile field, and keeps
 * the first non-null ImWebSocket passed to setSocket; later calls are ignored.
 */
package app.callback;

public class ImSocketHolder{

    public volatile static ImSocketHolder instance;

    public ImWebSocket socket;

    public static ImSocketHolder getInstance() {
        if(instance==null){
            synchronized (ImSocketHolder.class){
                if(instance==null){
                    instance = new ImSocketHolder();
                }
            }
        }
        return instance;
    }

    public void setSocket(ImWebSocket socket){
        if(this.socket==null){
            this.socket = socket;
        }
    }

    public ImWebSocket getSocket() {
        return socket;
    }
}
