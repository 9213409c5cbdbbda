/*
 * Holds one shared ExecutorService named "push-default", created at class initialization and
 * returned to every caller.
 */
package app.push.executor;

import java.util.concurrent.ExecutorService;

public abstract class DefaultPushExecutor {

    private static final ExecutorService executor = new NamedExecutorBuilder("push-default").build();

    public static ExecutorService getExecutor() {
        return executor;
    }
}
