// Stand-in for Google Play services' TaskCompletionSource: the side that completes a Task. The
// other stand-ins (sign-in, review, messaging, age signals) make their Tasks with it.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.setResult(result);
    }

    public void setException(Exception e) {
        task.setException(e);
    }

    public boolean trySetCanceled() {
        return task.setCanceled();
    }
}
