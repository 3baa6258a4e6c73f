// Stand-in for the in-app review service: a flow is always granted, and launching it shows no
// screen; both steps report themselves in the log.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        Log.i("ReviewManager", "requestReviewFlow");
        return new Task<>(new ReviewInfo());
    }

    /**
     * reviewInfo is unused here, while the store library launches the flow it holds.
     */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("ReviewManager", "launchReviewFlow " + activity.getLocalClassName());
        return new Task<>(null);
    }
}
