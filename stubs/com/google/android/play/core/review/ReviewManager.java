// Stand-in for Play In-App Review's ReviewManager. No store app is present: requestReviewFlow
// hands back a ReviewInfo for the app's package, and launchReviewFlow writes the request to the
// log and completes (the review API never reports whether the dialog was shown).
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class ReviewManager {
    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        TaskCompletionSource<ReviewInfo> source = new TaskCompletionSource<>();
        source.setResult(new ReviewInfo(context.getPackageName()));
        return source.getTask();
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("ReviewManager", "launchReviewFlow " + reviewInfo + " from " + activity.getLocalClassName());
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
