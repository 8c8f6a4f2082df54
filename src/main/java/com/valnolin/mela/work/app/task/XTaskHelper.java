/*
 * Subclasses override doThread for background work and onSuccess for completion work; constructing
 * one wraps both in a listener and submits it to XTaskPool at once.
 */
package com.valnolin.mela.work.app.task;

/**
 * XTaskHelper.
 */
public abstract class XTaskHelper {

    public void doThread() {

    }

    public void onSuccess() {
    }

    public XTaskHelper() {
        XTaskItem item = new XTaskItem(new XTaskListener() {
            public void update() {
                super.update();
                onSuccess();
            }

            public void get() {
                super.get();
                doThread();
            }
        });
        XTaskPool.getInstance().execute(item);
    }
}
