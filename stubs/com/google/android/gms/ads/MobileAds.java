// Stand-in for the Google Mobile Ads SDK's start (ads are not part of this project): it starts
// nothing and reports at once that it is done.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Runs inside initialize, whereas the real SDK calls the listener later.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
