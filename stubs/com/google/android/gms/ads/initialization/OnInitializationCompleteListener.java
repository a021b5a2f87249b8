// Stand-in for the Google Mobile Ads SDK's start listener (ads are not part of this project).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
