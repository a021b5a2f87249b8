package app.playservices;

import android.content.Context;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import availability.ApiAvailabilityHelper;

import com.google.android.gms.common.api.Api;

/**
 * Caches results per value of client.l() in errorCodes. A stored -1 never occurs, because get
 * returns -1 for "not cached".
 */
public final class GoogleApiAvailabilityCache {
  public final SparseIntArray errorCodes;
  public ApiAvailabilityHelper availabilityHelper;

  public GoogleApiAvailabilityCache(@NonNull ApiAvailabilityHelper apiAvailability) {
    this.errorCodes = new SparseIntArray();
    Checks.checkNotNull(apiAvailability);
    this.availabilityHelper = apiAvailability;
  }

  public final int getErrorCode(@NonNull Context context, @NonNull Api.Client client) {
    Checks.checkNotNull(context);
    Checks.checkNotNull(client);
    // Clients failing j() report 0 without touching the cache.
    if (!client.j()) {
      return 0;
    }
    int errorCode = client.l();
    int cachedErrorCode = this.getCachedErrorCode(context, errorCode);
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

        int otherErrorCode = this.errorCodes.keyAt(index);
        if (otherErrorCode > errorCode && this.errorCodes.get(otherErrorCode) == 0) {
          break;
        }

        ++index;
      }

      if (result == -1) {
        cachedErrorCode = this.availabilityHelper.checkAvailability(context, errorCode);
      } else {
        cachedErrorCode = result;
      }

      // Both helper results and inferred zeros are cached. Once key 12 holds 0, asking for 10
      // returns 0 with no helper call.
      this.errorCodes.put(errorCode, cachedErrorCode);
      return cachedErrorCode;
    } else {
      return cachedErrorCode;
    }
  }

  public final int getCachedErrorCode(Context context, int cachedErrorCode) {
    return this.errorCodes.get(cachedErrorCode, -1);
  }

  /**
   * Clears every entry, so later lookups ask the helper again.
   */
  public final void clearCache() {
    this.errorCodes.clear();
  }
}
