package app.gamebase.terms;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.resource.TextUtils2;
import com.pridalio.android.gamebase.terms.GamebaseTerms;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;

import org.json.JSONException;

/**
 * Helper class used to call {@link GamebaseTerms} API.
 */
public class GamebaseTermsHelper {

    /**
     * Every callback in this helper may be null, and results are then dropped.
     */
    private static void invokeCallback(GamebaseCallback callback, GamebaseException exception) {
        if (callback != null) {
            callback.onCallback(exception);
        }
    }

    private static void invokeDataCallback(GamebaseDataCallback<GamebaseQueryTermsResult> callback, GamebaseQueryTermsResult result, GamebaseException exception) {
        if (callback != null) {
            callback.onCallback(result, exception);
        }
    }

    /**
     * Checks the arguments and passes the request on to {@code terms}.
     * @param terms Terms instance to call
     * @param activity Activity to show the terms on
     * @param configuration Terms configuration
     * @param callback (optional) Callback that receives the result or the argument error
     */
    public static void showTerms(GamebaseTerms terms, Activity activity, GamebaseTermsConfiguration configuration, GamebaseDataCallback<GamebaseDataContainer> callback) {
        // The first failing check ends the call. The callback gets a null result and an error, and
        // terms is never called. Code 1 marks a null terms instance and code 3 any other bad
        // argument.
        if (terms == null) {
            Logger.w("GamebaseTermsNullChecker", "'terms' is null");
            if (callback != null) {
                final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        GamebaseError.NOT_INITIALIZED,
                        "'terms' is null");
                callback.onCallback(null, error);
            }
            return;
        }

        if (activity == null) {
            Logger.w("GamebaseTermsNullChecker", "activity is null");
            if (callback != null) {
                final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        GamebaseError.INVALID_PARAMETER,
                        "activity is null");
                callback.onCallback(null, error);
            }
            return;
        }

        // configuration is passed on unchecked, and callback may still be null here.
        terms.showTermsView(activity, configuration, callback);
    }

    /**
     * Queries the terms through {@code terms} after checking it for null.
     *
     * @param terms Terms instance to call
     * @param callback Callback that receives the query result or the error
     */
    public static void queryTerms(final GamebaseTerms terms, final GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
        if (terms == null) {
            Logger.w("GamebaseTermsNullChecker", "'terms' is null");
            if (callback != null) {
                final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        GamebaseError.NOT_INITIALIZED,
                        "'terms' is null");
                callback.onCallback(null, error);
            }
            return;
        }

        // The callback is wrapped so that a null callback is skipped when the result arrives.
        terms.queryTerms((result, error) -> invokeDataCallback(callback, result, error));
    }

    /**
     * Validates the update configuration and passes it on to {@code terms}.
     *
     * @param terms Terms instance to call
     * @param payload Sequence, version and contents of the terms to update
     * @param callback Callback called when the update ends or an argument is invalid
     * @throws JSONException declared for the update call
     */
    public static void updateTerms(final GamebaseTerms terms, GamebaseUpdateTermsConfiguration payload, final GamebaseCallback callback) throws JSONException {
        // Checks run in a fixed order, so a call with several bad arguments reports only the first
        // one.
        if (terms == null) {
            Logger.w("GamebaseTermsNullChecker", "'terms' is null");
            if (callback != null) {
                final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        GamebaseError.NOT_INITIALIZED,
                        "'terms' is null");
                callback.onCallback(error);
            }
            return;
        }

        if (payload == null) {
            Logger.w("GamebaseTermsNullChecker", "'GamebaseUpdateTermsConfiguration' is null");
            if (callback != null) {
                final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        GamebaseError.INVALID_PARAMETER,
                        "'GamebaseUpdateTermsConfiguration' is null");
                callback.onCallback(error);
            }
            return;
        }

        // Zero is a valid sequence; only negative values are rejected.
        if (payload.getTermsSeq() < 0) {
            Logger.w("GamebaseTermsNullChecker", "'termsSeq' < 0");
            if (callback != null) {
                final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        GamebaseError.INVALID_PARAMETER,
                        "'termsSeq' < 0");
                callback.onCallback(error);
            }
            return;
        }

        // Failing this check also ends the call with code 3, before the contents are looked at.
        if (TextUtils2.isNullOrEmpty(payload.getTermsVersion())) {
            Logger.w("GamebaseTermsNullChecker", "'termsVersion' is null or empty");
            if (callback != null) {
                final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        GamebaseError.INVALID_PARAMETER,
                        "'termsVersion' is null or empty");
                callback.onCallback(error);
            }
            return;
        }

        // A null list and an empty list are both rejected before the update runs.
        if (payload.getContents() == null || payload.getContents().isEmpty()) {
            Logger.w("GamebaseTermsNullChecker", "The list of 'contents' is null or empty.");
            if (callback != null) {
                final GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.terms.GamebaseTermsNullChecker",
                        GamebaseError.INVALID_PARAMETER,
                        "The list of 'contents' is null or empty.");
                callback.onCallback(error);
            }
            return;
        }

        // The callback is wrapped so that the update can finish even when no callback was given.
        terms.updateTerms(payload.getTermsSeq(), payload.getTermsVersion(), payload.getContents(),
                exception -> invokeCallback(callback, exception));
    }

    /**
     * Returns false when {@code terms} is null, otherwise the value reported by {@code terms}.
     *
     * @param terms Terms instance to call
     * @return the value reported by {@code terms}, or false when it is null
     */
    public static boolean isUpdatePending(final GamebaseTerms terms) {
        // A null terms instance counts as no pending update rather than as an error, since there
        // is no callback to report it to.
        if (terms == null) {
            Logger.w("GamebaseTermsNullChecker", "'terms' is null");
            return false;
        }

        return terms.isUpdatePending();
    }
}
