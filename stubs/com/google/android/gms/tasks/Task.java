// Stand-in for Google Play services' Task (com.google.android.gms.tasks): the result of an
// asynchronous call. Here it is completed by the stand-in that makes it; listeners added to a
// completed task run at once (the Executor form runs them on the given executor).
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class Task<TResult> {
    private boolean complete;
    private boolean canceled;
    private TResult result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    Task() {
    }

    boolean setResult(TResult value) {
        List<Runnable> run;
        synchronized (this) {
            if (complete) {
                return false;
            }
            result = value;
            run = finish();
        }
        run.forEach(Runnable::run);
        return true;
    }

    boolean setException(Exception e) {
        List<Runnable> run;
        synchronized (this) {
            if (complete) {
                return false;
            }
            exception = e;
            run = finish();
        }
        run.forEach(Runnable::run);
        return true;
    }

    boolean setCanceled() {
        List<Runnable> run;
        synchronized (this) {
            if (complete) {
                return false;
            }
            canceled = true;
            run = finish();
        }
        run.forEach(Runnable::run);
        return true;
    }

    /** Marks the task complete and hands back the listeners waiting for it, to run unlocked. */
    private List<Runnable> finish() {
        complete = true;
        List<Runnable> run = new ArrayList<>(pending);
        pending.clear();
        return run;
    }

    private Task<TResult> whenComplete(Executor executor, Runnable action) {
        // With no executor, a listener runs on the thread that completes the task, or inline in
        // the add call if the task is already complete; Google's Task posts these listeners to the
        // main thread instead.
        Runnable r = executor == null ? action : () -> executor.execute(action);
        synchronized (this) {
            if (!complete) {
                pending.add(r);
                return this;
            }
        }
        r.run();
        return this;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && !canceled && exception == null;
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (canceled) {
            // Google's Task throws CancellationException here.
            throw new RuntimeException("Task was canceled");
        }
        if (exception != null) {
            // Google's Task wraps the failure in a RuntimeExecutionException instead.
            throw new RuntimeException(exception);
        }
        return result;
    }

    public synchronized <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception != null && exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        return getResult();
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return whenComplete(null, () -> listener.onComplete(this));
    }

    public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        return whenComplete(executor, () -> listener.onComplete(this));
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return whenComplete(null, () -> {
            if (isSuccessful()) {
                listener.onSuccess(result);
            }
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return whenComplete(null, () -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
    }

    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        return whenComplete(null, () -> {
            if (canceled) {
                listener.onCanceled();
            }
        });
    }
}
