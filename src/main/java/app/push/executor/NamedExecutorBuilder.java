/*
 * Builds an executor that runs tasks one at a time on a thread made by its own factory, which
 * numbers each new thread it creates.
 */
package app.push.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes a single-thread executor whose daemon threads are named after it, e.g. "push-api-1".
 */
public class NamedExecutorBuilder {
    private final String name;

    public NamedExecutorBuilder(String name) {
        this.name = name;
    }

    public ExecutorService build() {
        // The counter belongs to this build() call, so each executor numbers its threads from 1. A
        // thread that replaces one killed by a failing task gets the next number, e.g. push-api-2.
        final AtomicInteger count = new AtomicInteger();
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                // Daemon threads do not keep the JVM alive, so queued tasks may not run at exit.
                thread.setDaemon(true);
                return thread;
            }
        });
    }
}
