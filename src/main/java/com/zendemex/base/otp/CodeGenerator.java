package com.zendemex.base.otp;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time code (RFC 6238: HMAC-SHA1, 6 digits) of a secret for the current window.
 */
public class CodeGenerator {
    private final SecretStore store;
    private final TimeWindow window;
    private final String secret;

    public CodeGenerator(SecretStore store, TimeWindow window, String secret) {
        this.store = store;
        this.window = window;
        this.secret = secret;
    }

    /**
     * The code of the current window, or null when the secret gives no key, so no input matches.
     */
    public String generate() {
        byte[] key = store.key(secret);
        if (key == null || key.length == 0) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(window.counter()).array());
            int offset = hash[hash.length - 1] & 0x0F;
            int binary = ((hash[offset] & 0x7F) << 24) | ((hash[offset + 1] & 0xFF) << 16)
                    | ((hash[offset + 2] & 0xFF) << 8) | (hash[offset + 3] & 0xFF);
            return String.format(Locale.ROOT, "%06d", binary % 1_000_000);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
