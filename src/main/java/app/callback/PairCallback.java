/*
 * Declares a callback that receives one non-null key and value pair.
 */
package app.callback;

import androidx.annotation.NonNull;

public interface PairCallback {
  void onPairReceived(@NonNull String key, @NonNull String value);
}
