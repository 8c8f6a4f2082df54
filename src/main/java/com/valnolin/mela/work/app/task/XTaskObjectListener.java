/*
 * Listener whose getObject value, fetched in the background, is passed to update(T) when the work
 * completes.
 */
package com.valnolin.mela.work.app.task;

/**
 * The XTaskObjectListener  class.
 */
public abstract class XTaskObjectListener extends XTaskListener {
    public abstract <T> T getObject();

    public abstract <T> void update(T object);
}
