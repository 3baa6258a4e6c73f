// Stand-in for the ads SDK's entry point (the SDK is not served here, and no ad service is
// rebuilt): initialize reports itself in the log and hands the listener a status at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i("MobileAds", "initialize " + context.getPackageName());
        listener.onInitializationComplete(new InitializationStatus());
    }
}
