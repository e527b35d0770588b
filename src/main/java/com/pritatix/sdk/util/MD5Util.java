/*
 * Hashes document text for change checks.
 */
package com.pritatix.sdk.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    // Lower-case hex MD5 of the text's UTF-8 bytes.
    public static String getMd5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger drops leading zeros; %032x pads back to 32 hex digits, so a digest starting
        // 0x0f still begins with 0f.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
