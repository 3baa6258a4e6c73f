/*
 * Shared Volley error listener for MainActivity's update request; a failed request is dropped, so
 * no promo change or update prompt follows.
 */
package com.pelvavex.statusdownloader.videodownloader.whatsappsaver;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class IgnoreErrorListener implements Response.ErrorListener {
   public static final IgnoreErrorListener INSTANCE;

   static {
      INSTANCE = new IgnoreErrorListener();
   }

   public final void onErrorResponse(VolleyError error) {
   }
}
