/*
 * Holds a global, mutable debug flag for logging, which starts as true.
 */
package com.valnolin.mela.work.app.log;

public class XLoggerConfig {
    public static boolean DEBUG = true;
    // Debug模式
}
