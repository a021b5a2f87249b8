/*
 * Wraps a connection-failure listener so it can be passed where the client base listener interface
 * is expected.
 */
package app.playservices;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;

/**
 * Adapts OnConnectionFailedListener to BaseGmsClient.BaseOnConnectionFailedListener by passing
 * each result straight through.
 */
public final class ConnectionFailureForwarder implements BaseGmsClient.BaseOnConnectionFailedListener {
  public final OnConnectionFailedListener delegate;

  public ConnectionFailureForwarder(OnConnectionFailedListener delegate) {
    this.delegate = delegate;
  }

  @Override
  public final void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    // The delegate is not checked when constructed, so a null one fails only when the first
    // failure is reported.
    this.delegate.onConnectionFailed(connectionResult);
  }
}
