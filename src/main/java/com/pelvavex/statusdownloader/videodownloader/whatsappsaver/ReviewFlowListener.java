/*
 * A single shared, stateless listener that VideoStatus attaches to the launched in-app review
 * flow; it takes no action whether the flow succeeded or failed.
 */
package com.pelvavex.statusdownloader.videodownloader.whatsappsaver;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

final class ReviewFlowListener<ResultT> implements OnCompleteListener<Void> {
    public static final ReviewFlowListener INSTANCE = new ReviewFlowListener<>();

    ReviewFlowListener() {
    }

    // The outcome of the review flow is ignored.
    @Override
    public final void onComplete(Task<Void> task) {
    }
}
