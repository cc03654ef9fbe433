/*
 * Each encrypt call refills the fields and returns the same instance, so the getters read the
 * latest call's results. code tells whether that call completed. A new random key and trace id are
 * made on every call, so equal inputs still give different signatures.
 */
package com.dubmic.basic;

import android.util.Base64;

import com.dubmic.basic.utils.MD5;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

/** Signs a request: a nonce key, a trace id, the signature over version, time, key, sorted params and device, the device info as p and extra params as s. */
public class HttpEncryptor {
    /**
     * Set only when every step of encrypt completes.
     */
    public static final int SUCCESS = 10000;

    private int code;
    private String key;
    private String trace;
    private String signature;
    private String p;
    private String s;

    public HttpEncryptor encrypt(String version, String stamp, String device, String params, String[][] values) {
        try {
            byte[] nonce = new byte[8];
            new SecureRandom().nextBytes(nonce);
            StringBuilder hex = new StringBuilder();
            // Eight random bytes become a 16-character lowercase hex key.
            for (byte b : nonce) hex.append(String.format("%02x", b));
            key = hex.toString();
            trace = UUID.randomUUID().toString().replace("-", "");
            // Cloning the outer array keeps the caller's row order, while the rows themselves are
            // shared. Null values sign as no pairs.
            String[][] sorted = values == null ? new String[0][] : values.clone();
            // Names are compared through String.valueOf, so a null name sorts as the text "null".
            Arrays.sort(sorted, (a, b) -> String.valueOf(a[0]).compareTo(String.valueOf(b[0])));
            StringBuilder text = new StringBuilder().append(version).append('|').append(stamp).append('|').append(key).append('|');
            // Example: version 2, stamp 100, key k, rows {b,1} and {a,null}, device d and params x
            // give "2|100|k|a=&b=1&|d|x".
            for (String[] v : sorted) text.append(v[0]).append('=').append(v[1] == null ? "" : v[1]).append('&');
            text.append('|').append(device == null ? "" : device).append('|').append(params == null ? "" : params);
            signature = MD5.encode(text.toString());
            p = encode(device);
            // URL-safe Base64 without line breaks. s stays null when there are no params, while a
            // null device gives an empty p.
            s = params == null || params.isEmpty() ? null : encode(params);
            code = SUCCESS;
        } catch (RuntimeException e) {
            // Any runtime failure, such as a row with fewer than two entries, gives -1. Fields set
            // earlier in this call keep their new values.
            code = -1;
        }
        return this;
    }

    private static String encode(String text) {
        return text == null ? "" : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public int getCode() { return code; }
    public String getKey() { return key; }
    public String getTrace() { return trace; }
    public String getSignature() { return signature; }
    public String getP() { return p; }
    public String getS() { return s; }
}
