package app.playservices;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

public class StatusExceptions {
  @NonNull
  public static ApiException toApiException(@NonNull Status status) {
    // Statuses with a resolution become ResolvableApiException, so callers can catch that subtype
    // separately.
    if (status.hasResolution()) {
      return new ResolvableApiException(status);
    }
    return new ApiException(status);
  }
}
