/*
 * Runnable MainActivity posts 20 s after start-up; it sets the shown flag that gates ImageStatus
 * review requests.
 */
package com.pelvavex.statusdownloader.videodownloader.whatsappsaver;

final class DelayedPromoTask implements Runnable {
   public static final DelayedPromoTask INSTANCE;

   static {
      INSTANCE = new DelayedPromoTask();
   }

   public final void run() {
      FeatureFlags.INSTANCE.setShown(true);
   }
}
