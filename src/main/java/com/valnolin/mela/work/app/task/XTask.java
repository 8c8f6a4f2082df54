/*
 * Runs one XTaskItem as an AsyncTask. doInBackground keeps the item's listener and, depending on
 * its subtype, calls getList, getObject or plain get on the worker thread, storing any value in
 * result. onPostExecute then passes that value to the matching update method on the UI thread. The
 * listener and result fields carry state between the two phases, and progress values are forwarded
 * to the same listener.
 */
package com.valnolin.mela.work.app.task;

import android.os.AsyncTask;

import java.util.List;

/**
 * The XTask  class.
 */
public class XTask extends AsyncTask<XTaskItem, Integer, XTaskItem> {
    /**
     * Value from getList or getObject; it stays null when the listener is a plain XTaskListener.
     */
    private Object result;
    private XTaskListener listener;

    public static XTask newInstance() {
        return new XTask();
    }

    @Override
    protected XTaskItem doInBackground(XTaskItem... taskItems) {
        // Only the first item is used; any extra items passed to execute are ignored.
        XTaskItem item = taskItems[0];
        this.listener = item.getListener();
        if (this.listener != null) {
            if (this.listener instanceof XTaskListListener) {
                this.result = ((XTaskListListener) this.listener).getList();
            } else if (this.listener instanceof XTaskObjectListener) {
                this.result = ((XTaskObjectListener) this.listener).getObject();
            } else {
                this.listener.get();
            }
        }
        return item;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(XTaskItem item) {
        if (this.listener != null) {
            if (this.listener instanceof XTaskListListener) {
                ((XTaskListListener) this.listener).update((List) this.result);
            } else if (this.listener instanceof XTaskObjectListener) {
                ((XTaskObjectListener) this.listener).update(this.result);
            } else {
                this.listener.update();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (this.listener != null) {
            this.listener.onProgressUpdate(values);
        }
    }
}
