/*
 * Runs XTaskItems on a shared executor and delivers their results through a Handler. The worker
 * calls getList, getObject or get according to the listener's subtype and stores the value in a
 * synchronized map keyed by item.toString(). It then posts the item to the handler, whose
 * handleMessage reads the value back, calls the matching update and removes the entry. The map,
 * executor and handler are static and shared by every item.
 */
package com.valnolin.mela.work.app.task;

import android.os.Handler;
import android.os.Message;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The XTaskPool class.
 */
public class XTaskPool {
    private static XTaskPool abTaskPool;
    public static Executor mExecutorService;
    /**
     * Each entry lives only from the worker's put until handleMessage removes it.
     */
    private static Map<String, Object> result;

    protected XTaskPool() {
        result = Collections.synchronizedMap(new HashMap<String, Object>());
        mExecutorService = XThreadFactory.getExecutorService();
    }

    public static XTaskPool getInstance() {
        // The first call builds the pool, which also creates the result map and fetches the
        // executor.
        if (abTaskPool == null) {
            abTaskPool = new XTaskPool();
        }
        return abTaskPool;
    }

    public void execute(final XTaskItem item) {
        mExecutorService.execute(new Runnable() {
            public void run() {
                try {
                    // Items without a listener run nothing and post no message.
                    if (item.getListener() != null) {
                        if (item.getListener() instanceof XTaskListListener) {
                            XTaskPool.result.put(item.toString(), ((XTaskListListener) item.getListener()).getList());
                        } else if (item.getListener() instanceof XTaskObjectListener) {
                            XTaskPool.result.put(item.toString(), ((XTaskObjectListener) item.getListener()).getObject());
                        } else {
                            item.getListener().get();
                            // Plain listeners get a null entry; handleMessage does not read it for
                            // them but still removes it.
                            XTaskPool.result.put(item.toString(), null);
                        }
                        Message msg = XTaskPool.handler.obtainMessage();
                        msg.obj = item;
                        XTaskPool.handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // If a listener method throws, the trace is printed and no message is sent, so
                    // update is never called for that item.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created by the no-argument constructor in a static initializer, so it uses the Looper of the
     * thread that first loads XTaskPool, and update runs on that thread.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            XTaskItem item = (XTaskItem) msg.obj;
            if (item.getListener() instanceof XTaskListListener) {
                ((XTaskListListener) item.getListener()).update((List) XTaskPool.result.get(item.toString()));
            } else if (item.getListener() instanceof XTaskObjectListener) {
                ((XTaskObjectListener) item.getListener()).update(XTaskPool.result.get(item.toString()));
            } else {
                item.getListener().update();
            }
            XTaskPool.result.remove(item.toString());
        }
    };
}
