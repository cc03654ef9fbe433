/*
 * Sends a text dump of one HTTP exchange as a single UDP datagram to a host and port chosen at
 * runtime, for debugging. connect resolves the host and marks the logger ready, and isReady
 * reports that state. logRequest formats the URL, request time, headers, params and response into
 * one block and sends it through a new socket each time. Send errors are printed and swallowed, so
 * logging never throws to the caller.
 */
package app.logging;

import com.dubmic.basic.http.NameValuePair;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;

public class UdpLogger {

    public static UdpLogger instance;

    public static UdpLogger getInstance() {
        if (instance == null)
            synchronized (UdpLogger.class) {
                if (instance == null)
                    instance = new UdpLogger();
            }
        return instance;
    }

    public InetAddress address;
    public int port;

    public boolean ready;

    /**
     * True only after a connect call whose host lookup succeeded.
     */
    public boolean isReady() {
        return ready && address != null;
    }

    /**
     * getByName can block for a DNS lookup. If it throws, no field is changed, so any earlier
     * address, port and ready state stay as they were.
     */
    public void connect(String host, int port) throws UnknownHostException {
        address = InetAddress.getByName(host);
        this.port = port;
        ready = true;
    }

    /**
     * header and body must not be null: they are iterated outside the try block, so a null list
     * throws to the caller before anything is sent.
     */
    public void logRequest(String requestUrl,
                           List<NameValuePair> header,
                           List<NameValuePair> body,
                           String response,
                           long requestTime) {
        StringBuilder content = new StringBuilder("=======================\n");
        content.append("URL：").append(requestUrl).append("\n");
        content.append("-----------------------\n");
        // requestTime is printed as a raw long; the locale only affects how %d is formatted.
        content.append(String.format(Locale.CHINA, "request time:%d\n", requestTime));
        content.append("---------HEADER----------\n");
        for (NameValuePair item : header) {
            content.append(item.getName()).append(":\t").append(item.getValue()).append("\n");
        }
        content.append("----------PARAMS---------\n");
        for (NameValuePair item : body) {
            content.append(item.getName()).append(":\t").append(item.getValue()).append("\n");
        }
        content.append("---------MESSAGE--------\n");
        content.append(response).append("\n\n\n");
        // Encoded with the platform default charset and sent in one packet. A dump larger than one
        // datagram can carry makes send throw, and that exception is caught below.
        byte[] byteArray = content.toString().getBytes();
        try {
            DatagramPacket packet = new DatagramPacket(byteArray, byteArray.length, address, port);
            // A new socket is opened for each call and closed in finally, even when send fails.
            DatagramSocket socket = new DatagramSocket();
            try {
                socket.send(packet);
            } finally {
                socket.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
