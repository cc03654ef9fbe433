/*
 * Hex MD5 of a string's UTF-8 bytes, in full or as its middle half.
 */
package com.dubmic.basic.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 of a text's UTF-8 bytes, as 32 lower-case hex digits (or the middle 16 of them). */
public class MD5 {
    public static String encode(String text) {
        try {
            // String.valueOf turns null into the text "null", so a null input hashes those four
            // letters instead of throwing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // Each byte yields two hex digits, high nibble first and zero-padded, so the result is
            // always 32 characters.
            for (byte b : digest) hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md516Encode(String text) {
        // Characters 8 through 23 of the 32.
        return encode(text).substring(8, 24);
    }
}
