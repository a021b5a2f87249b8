/*
 * Starts an ad load for an AdFormat and reports the outcome to an AdLoadCallback, optionally with
 * signals from a SignalProvider and a token. loadWithToken runs the load inline on the calling
 * thread. When both flags are on, it instead submits a LoadRunnable carrying the same arguments to
 * pe0.b. An AdLoader wraps an AdConfig and exposes its ad unit id.
 */
package app.ads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.internal.ads.g80;
import com.google.android.gms.internal.ads.lt;
import com.google.android.gms.internal.ads.pe0;
import com.google.android.gms.internal.ads.sr;

import adrequest.SignalProvider;

import adclient.AdConfig;
import adclient.AdsSettings;

public class AdLoader {
    /**
     * The AdConfig this loader wraps; getAdUnitId reads from it directly.
     */
    public final AdConfig request;

    public AdLoader(AdConfig request) {
        this.request = request;
    }

    @NonNull
    public String getAdUnitId() {
        return this.request.getAdUnitId();
    }

    public static void load(
            @NonNull Context context,
            @NonNull AdFormat format,
            @Nullable SignalProvider signalProvider,
            @NonNull AdLoadCallback callback) {
        // Identical to loadWithToken with a null token.
        loadWithToken(context, format, signalProvider, null, callback);
    }

    public static void loadWithToken(
            Context context,
            AdFormat format,
            @Nullable SignalProvider signalProvider,
            @Nullable String token,
            AdLoadCallback callback) {
        sr.a(context);
        // when both flags are on, loading moves to a background executor
        if ((Boolean) lt.k.e() && (Boolean) AdsSettings.getFlags().getValue(sr.ta)) {
            // The runnable keeps the provider itself, so its signals are read when the task runs,
            // not at submission.
            pe0.b.execute(new LoadRunnable(context, format, signalProvider, token, callback));
        } else {
            // A null provider passes null signals; otherwise signals are read now, on the calling
            // thread.
            new g80(context, format, signalProvider == null ? null : signalProvider.getSignals(), token).b(callback);
        }
    }
}
