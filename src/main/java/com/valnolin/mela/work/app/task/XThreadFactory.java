/*
 * Supplies one shared fixed pool of five threads, created on first use. Extra tasks wait in the
 * pool's queue. Each pool gets its own factory, so thread names count up from "XTask #1".
 */
package com.valnolin.mela.work.app.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The XThreadFactory class: names the pool's threads and keeps one pool.
 */
public class XThreadFactory implements ThreadFactory {
    private static ExecutorService executorService;
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "XTask #" + count.getAndIncrement());
    }

    /**
     * Synchronized so that two first calls at the same moment cannot create two pools.
     */
    public static synchronized ExecutorService getExecutorService() {
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(5, new XThreadFactory());
        }
        return executorService;
    }
}
