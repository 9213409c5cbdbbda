package app.push.executor;

import java.util.concurrent.Future;

public abstract class ImmediateFutures {

    /**
     * Wraps the given value in a future.
     *
     * @param result the value of the future
     * @return the future holding the value
     */
    public static Future completedFuture(Object result) {
        // A new instance on every call; nothing is cached or shared.
        return new CompletedFuture(result);
    }
}
