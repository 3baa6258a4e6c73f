/*
 * Shared listener that MainActivity passes to MobileAds.initialize; it accepts the initialization
 * status and does nothing with it, so the status is dropped.
 */
package com.pelvavex.statusdownloader.videodownloader.whatsappsaver;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

final class AdInitNoOpListener implements OnInitializationCompleteListener {
   public static final AdInitNoOpListener INSTANCE;

   static {
      INSTANCE = new AdInitNoOpListener();
   }

   public final void onInitializationComplete(InitializationStatus status) {
   }
}
