package com.zendemex.base.otp;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Key material of one-time codes. A secret provisioned on the device under a name (private
 * preferences "otp_secrets") wins; otherwise the given value itself is read as Base32 (RFC 4648).
 * A value that is not Base32 gives no key.
 */
public class SecretStore {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    private final SharedPreferences prefs;

    public SecretStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("otp_secrets", Context.MODE_PRIVATE);
    }

    public byte[] key(String secret) {
        if (secret == null) {
            return null;
        }
        String provisioned = prefs.getString(secret, null);
        return decodeBase32(provisioned != null ? provisioned : secret);
    }

    static byte[] decodeBase32(String value) {
        String s = value.replace(" ", "").replace("=", "").toUpperCase(Locale.ROOT);
        if (s.isEmpty()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < s.length(); i++) {
            int v = ALPHABET.indexOf(s.charAt(i));
            if (v < 0) {
                return null;
            }
            buffer = (buffer << 5) | v;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                out.write((buffer >> bits) & 0xFF);
            }
        }
        return out.toByteArray();
    }
}
