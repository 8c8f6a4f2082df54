/*
 * Listener whose getList result, fetched off the main thread, is handed to update(List) once the
 * work finishes.
 */
package com.valnolin.mela.work.app.task;

import java.util.List;

/**
 * The XTaskListListener class.
 */
public abstract class XTaskListListener extends XTaskListener {
    public abstract List<?> getList();

    public abstract void update(List<?> list);
}
