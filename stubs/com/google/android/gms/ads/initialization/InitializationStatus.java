// Stand-in for the Google Mobile Ads SDK's start status (ads are not part of this project).
package com.google.android.gms.ads.initialization;

/**
 * Lacks the real interface's getAdapterStatusMap.
 */
public interface InitializationStatus {
}
