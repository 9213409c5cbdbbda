/*
 * Runs IapTasks on a background executor. With the default single-thread executor, tasks run one
 * at a time in submission order, and each task's dispatch calls its callback on that worker
 * thread.
 */
package iap.core;

import callback.ResultCallback;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private final ExecutorService executor;

    public TaskExecutor() {
        this(Executors.newSingleThreadExecutor());
    }

    public void submit(final IapTask task, final ResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.dispatch(callback);
            }
        });
    }

    /**
     * shutdownNow interrupts the running task and returns queued tasks that never started. Under
     * the executor's default policy, submit after stop is rejected.
     */
    public List<Runnable> stop() {
        return executor.shutdownNow();
    }

    /**
     * Package-private, so code in iap.core can supply a different ExecutorService.
     */
    TaskExecutor(ExecutorService executor) {
        this.executor = executor;
    }
}
