package app.playservices;

import androidx.annotation.NonNull;

import connection.ConnectionFailureHandler;

import com.google.android.gms.common.ConnectionResult;

/**
 * Adapts ConnectionFailureHandler to BaseClient.ConnectionFailedListener by passing each result
 * straight through.
 */
public final class ConnectionFailureForwarder implements BaseClient.ConnectionFailedListener {
  public final ConnectionFailureHandler delegate;

  /**
   * delegate is not checked here; a null delegate fails only on the first failure.
   */
  public ConnectionFailureForwarder(ConnectionFailureHandler delegate) {
    this.delegate = delegate;
  }

  @Override
  public final void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    this.delegate.onConnectionFailed(connectionResult);
  }
}
