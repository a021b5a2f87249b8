package app.playservices;

import android.content.Context;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Preconditions;

/**
 * Caches results per value of client.getMinApkVersion() in errorCodes. A stored -1 never occurs,
 * because get returns -1 for "not cached".
 */
public final class GoogleApiAvailabilityCache {
  public final SparseIntArray errorCodes;
  public GoogleApiAvailabilityLight availabilityHelper;

  public GoogleApiAvailabilityCache(@NonNull GoogleApiAvailabilityLight apiAvailability) {
    this.errorCodes = new SparseIntArray();
    Preconditions.checkNotNull(apiAvailability);
    this.availabilityHelper = apiAvailability;
  }

  public final int getErrorCode(@NonNull Context context, @NonNull Api.Client client) {
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(client);
    // Clients that do not require Google Play services report 0 without touching the cache.
    if (!client.requiresGooglePlayServices()) {
      return 0;
    }
    int minApkVersion = client.getMinApkVersion();
    int cachedErrorCode = this.getCachedErrorCode(context, minApkVersion);
    if (cachedErrorCode == -1) {
      int result = 0;
      int index = 0;

      // A higher version already cached as available (0) means this one is available too
      while(true) {
        // No larger key is cached as 0, so the helper must be asked.
        if (index >= this.errorCodes.size()) {
          result = -1;
          break;
        }

        int otherVersion = this.errorCodes.keyAt(index);
        if (otherVersion > minApkVersion && this.errorCodes.get(otherVersion) == 0) {
          break;
        }

        ++index;
      }

      if (result == -1) {
        cachedErrorCode = this.availabilityHelper.isGooglePlayServicesAvailable(context, minApkVersion);
      } else {
        cachedErrorCode = result;
      }

      // Both helper results and inferred zeros are cached. Once key 12 holds 0, asking for 10
      // returns 0 with no helper call.
      this.errorCodes.put(minApkVersion, cachedErrorCode);
      return cachedErrorCode;
    } else {
      return cachedErrorCode;
    }
  }

  public final int getCachedErrorCode(Context context, int minApkVersion) {
    return this.errorCodes.get(minApkVersion, -1);
  }

  /**
   * Clears every entry, so later lookups ask the helper again.
   */
  public final void clearCache() {
    this.errorCodes.clear();
  }
}
