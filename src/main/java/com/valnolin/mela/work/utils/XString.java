/*
 * Counts both null and a zero-length string as empty; a string of spaces is not empty.
 */
package com.valnolin.mela.work.utils;

public class XString {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
