/*
 * Declares a logger with one method per log level, a println that takes a priority, and close and
 * open switches.
 */
package com.valnolin.mela.work.app.log;

public interface XILogger {

    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    void println(int priority, String tag, String msg);

    void close();

    void open();

}
