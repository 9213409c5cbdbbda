/*
 * Wraps a value that already exists so that code expecting a Future gets it at once; no method
 * here blocks, waits or throws.
 */
package app.push.executor;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A future that already holds its value: never cancelled, always done.
 */
class CompletedFuture implements Future {
    private final Object result;

    CompletedFuture(Object result) {
        this.result = result;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Returning false reports that cancelling failed, which agrees with isCancelled staying
        // false.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public Object get() {
        return result;
    }

    @Override
    public Object get(long timeout, TimeUnit unit) {
        // The timeout and unit are ignored because the value is already held.
        return result;
    }
}
