/*
 * Decodes a zzk from a safe-parcel stream with four known fields: a bundle, a Feature array, an
 * int of flags and a nested telemetry configuration. Reading is driven by field ids up to the
 * object's end offset. Unknown ids are skipped, and missing fields stay null or 0.
 */
package app.playservices;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zzk;

public final class ServiceRequestCreator implements Parcelable.Creator {
  public ServiceRequestCreator() {
  }

  @Override
  public final Object[] newArray(int size) {
    return new zzk[size];
  }

  @Override
  public final Object createFromParcel(Parcel in) {
    Bundle bundle = null;
    int total = SafeParcelReader.validateObjectHeader(in);
    Feature[] features = null;
    ConnectionTelemetryConfiguration connectionConfig = null;
    // Stays 0 if field 3 is absent.
    int flags = 0;

    while(in.dataPosition() < total) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          bundle = SafeParcelReader.createBundle(in, header);
          break;
        case 2:
          features = SafeParcelReader.createTypedArray(in, header, Feature.CREATOR);
          break;
        case 3:
          flags = SafeParcelReader.readInt(in, header);
          break;
        case 4:
          // The nested object is read with its own creator from within this field's bounds.
          connectionConfig = SafeParcelReader.createParcelable(in, header, ConnectionTelemetryConfiguration.CREATOR);
          break;
        default:
          SafeParcelReader.skipUnknownField(in, header);
      }
    }

    SafeParcelReader.ensureAtEnd(in, total);
    // Argument order follows the field ids 1 to 4.
    return new zzk(bundle, features, flags, connectionConfig);
  }
}
