package app.playservices;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads field ids 1–6 of a ConnectionTelemetryConfiguration. Unknown ids are skipped, and absent
 * fields keep null, false or 0.
 */
public final class ConnectionTelemetryConfigCreator implements Parcelable.Creator {
  public ConnectionTelemetryConfigCreator() {
  }

  @Override
  public final Object createFromParcel(Parcel in) {
    RootTelemetryConfiguration rootTelemetryConfiguration = null;
    int total = SafeParcelReader.J(in);
    int[] samplingStrategyWearable = null;
    boolean lowPriorityTelemetryEnabled = false;
    boolean itemsIdsSameStrategy = false;
    int notifDelay = 0;
    int[] samplingStrategy = null;

    // total marks where this object ends in the parcel, not a field count.
    while(in.dataPosition() < total) {
      int fieldId = SafeParcelReader.C(in);
      switch (SafeParcelReader.v(fieldId)) {
        case 1:
          rootTelemetryConfiguration = SafeParcelReader.o(in, fieldId, RootTelemetryConfiguration.CREATOR);
          break;
        case 2:
          lowPriorityTelemetryEnabled = SafeParcelReader.w(in, fieldId);
          break;
        case 3:
          // Fields 2 and 3 are both booleans, so swapping these cases would go unnoticed at
          // runtime.
          itemsIdsSameStrategy = SafeParcelReader.w(in, fieldId);
          break;
        case 4:
          // Fields 4 and 6 are both int arrays; a wrong id here would silently swap the two
          // sampling arrays.
          samplingStrategyWearable = SafeParcelReader.j(in, fieldId);
          break;
        case 5:
          notifDelay = SafeParcelReader.E(in, fieldId);
          break;
        case 6:
          samplingStrategy = SafeParcelReader.j(in, fieldId);
          break;
        default:
          SafeParcelReader.I(in, fieldId);
      }
    }

    SafeParcelReader.u(in, total);
    // Arguments follow field-id order, 1 through 6.
    return new ConnectionTelemetryConfiguration(rootTelemetryConfiguration, lowPriorityTelemetryEnabled, itemsIdsSameStrategy, samplingStrategyWearable, notifDelay, samplingStrategy);
  }

  @Override
  public final Object[] newArray(int identifier) {
    // identifier is the array length.
    return new ConnectionTelemetryConfiguration[identifier];
  }
}
