package callback;

/**
 * Receives the result of an asynchronous task together with its data (null on failure).
 */
public interface ResultCallback<R, T> {
    void accept(R result, T data);
}
