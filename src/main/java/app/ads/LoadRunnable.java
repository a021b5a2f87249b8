/*
 * Holds the arguments of one ad load so it can run later on an executor. run builds the same g80
 * request as the inline branch of AdLoader.loadWithToken and hands it the callback.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.internal.ads.g80;

import adrequest.SignalProvider;

public final class LoadRunnable implements Runnable {
    public final Context context;
    public final AdFormat format;
    public final SignalProvider provider;
    public final String token;
    public final AdLoadCallback callback;

    public LoadRunnable(Context context, AdFormat format, SignalProvider provider, String token, AdLoadCallback callback) {
        this.context = context;
        this.format = format;
        this.provider = provider;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // getSignals is called here, at execution time. A null provider yields null signals.
        new g80(context, format, provider == null ? null : provider.getSignals(), token).b(callback);
    }
}
