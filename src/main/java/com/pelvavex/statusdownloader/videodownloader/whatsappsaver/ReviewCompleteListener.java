/*
 * Shared listener attached to the launched in-app review flow in ImageStatus; its completion,
 * whether success or failure, is ignored.
 */
package com.pelvavex.statusdownloader.videodownloader.whatsappsaver;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

final class ReviewCompleteListener implements OnCompleteListener<Void> {
   public static final ReviewCompleteListener INSTANCE = new ReviewCompleteListener();

   @Override
   public final void onComplete(Task<Void> task) {
   }
}
