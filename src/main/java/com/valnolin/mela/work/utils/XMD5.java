/*
 * Hashes text with MD5 over its UTF-8 bytes and formats the digest as a fixed-width hex string.
 */
package com.valnolin.mela.work.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class XMD5 {

    /**
     * The MD5 of the UTF-8 text, as 32 lower-case hex digits.
     */
    public static String Md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            // The signum 1 keeps the number positive, and %032x pads with leading zeros, so a
            // digest that starts with zero bytes still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so this branch only turns the
            // checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
