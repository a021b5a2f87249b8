package app.playservices;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

public class StatusExceptions {
  @NonNull
  public static ApiException toApiException(@NonNull Status status) {
    // Statuses passing m0() become ResolvableApiException, so callers can catch that subtype
    // separately.
    if (status.m0()) {
      return new ResolvableApiException(status);
    }
    return new ApiException(status);
  }
}
