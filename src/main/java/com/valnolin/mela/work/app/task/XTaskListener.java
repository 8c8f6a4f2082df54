/*
 * Base listener with empty hooks: get runs in the background, update afterwards, onProgressUpdate
 * receives progress values.
 */
package com.valnolin.mela.work.app.task;

/**
 * The XTaskListener  class.
 */
public class XTaskListener {
    public void get() {

    }

    public void update() {

    }

    public void onProgressUpdate(Integer... values) {

    }
}
