/*
 * Hashes the UTF-8 bytes of the text with MD5 and writes the 16 digest bytes as 32 lower-case hex
 * digits.
 */
package com.dalvizo.copd.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The request signature: the lower-case hex MD5 of the text given.
 */
public class Signer {

    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask reads each byte as 0 to 255, so -1 prints as "ff", and %02x pads 10 to
                // "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
