/*
 * CodeGenerator is run with a fixed clock and with the real clock. Codes made at fixed times must
 * match the six-digit RFC 6238 SHA1 vectors. A code made now must match one computed here from the
 * window number. The placeholder secret must give null.
 */
package com.zendemex.base.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one-time code check: the current window's code passes, other codes don't. */
@RunWith(RobolectricTestRunner.class)
public class CodeGeneratorTest {
    /** Base32 of the RFC 6238 SHA1 test secret "12345678901234567890". */
    private static final String SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

    /**
     * Overriding nowMillis fixes the clock, so the window number is known.
     */
    private static TimeWindow at(long millis) {
        return new TimeWindow(30) {
            @Override
            protected long nowMillis() {
                return millis;
            }
        };
    }

    /**
     * Computes the expected code from a window number, using standard HOTP with HMAC-SHA1.
     */
    private static String expected(long counter) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("12345678901234567890".getBytes(StandardCharsets.US_ASCII), "HmacSHA1"));
        // The window number is written as 8 big-endian bytes.
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
        // The offset comes from the low four bits of the last byte of the 20-byte MAC.
        int o = h[19] & 0xF;
        // Four bytes from that offset form a 31-bit number, since the top bit is masked off.
        int bin = ((h[o] & 0x7F) << 24) | ((h[o + 1] & 0xFF) << 16) | ((h[o + 2] & 0xFF) << 8) | (h[o + 3] & 0xFF);
        // The remainder modulo 1,000,000 is zero-padded to six digits.
        return String.format("%06d", bin % 1000000);
    }

    @Test
    public void matchesRfc6238Vectors() {
        SecretStore store = new SecretStore(RuntimeEnvironment.getApplication());
        // 59,000 ms in 30-second windows is window 1. 1,111,111,109,000 ms is window 37,037,036,
        // because 1,111,111,109 / 30 rounds down to that.
        assertEquals("287082", new CodeGenerator(store, at(59_000L), SECRET).generate());
        assertEquals("081804", new CodeGenerator(store, at(1_111_111_109_000L), SECRET).generate());
    }

    @Test
    public void acceptsTheCurrentCodeAndRefusesAWrongOne() throws Exception {
        SecretStore store = new SecretStore(RuntimeEnvironment.getApplication());
        String code;
        String want;
        long before;
        // If a window boundary passes between generate and expected, the two codes would come from
        // different windows. The loop then tries again until both fall in the same window.
        do {
            before = System.currentTimeMillis() / 30_000L;
            code = new CodeGenerator(store, new TimeWindow(30), SECRET).generate();
            want = expected(before);
        } while (before != System.currentTimeMillis() / 30_000L);
        assertEquals(want, code);
        // The first digit is raised by one modulo 10, so 9 becomes 0, and the result always
        // differs from the real code.
        String wrong = (char) ('0' + (want.charAt(0) - '0' + 1) % 10) + want.substring(1);
        assertNotEquals(wrong, code);
    }

    @Test
    public void placeholderSecretGivesNoCode() {
        SecretStore store = new SecretStore(RuntimeEnvironment.getApplication());
        // With the placeholder secret, generate returns null instead of a code.
        assertNull(new CodeGenerator(store, new TimeWindow(30), "YOUR_TOTP_SECRET").generate());
    }
}
