/*
 * Receives the outcome of an ad load: an error message, or the loaded ad.
 */
package app.ads;

import androidx.annotation.NonNull;

public abstract class AdLoadCallback {

    public abstract void onFailure(@NonNull String error);

    public abstract void onAdLoaded(@NonNull AdLoader ad);
}
