/*
 * Holds the XTaskListener given at construction. Nothing here reassigns it, so getListener always
 * returns that one.
 */
package com.valnolin.mela.work.app.task;

/**
 * The XTaskItem class: one unit of work for XTaskPool or XTask.
 */
public class XTaskItem {
    private XTaskListener listener;

    public XTaskItem(XTaskListener listener) {
        this.listener = listener;
    }

    public XTaskListener getListener() {
        return listener;
    }
}
