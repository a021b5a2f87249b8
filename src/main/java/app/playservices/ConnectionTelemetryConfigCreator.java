/*
 * Rebuilds a ConnectionTelemetryConfiguration from a safe-parcel stream. It reads the object
 * header to find where the object ends, then reads field headers until that point. Each header is
 * dispatched on its field id, and unrecognised ids are skipped. Fields absent from the stream keep
 * their defaults: null, false or 0.
 */
package app.playservices;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectionTelemetryConfigCreator implements Parcelable.Creator {
  public ConnectionTelemetryConfigCreator() {
  }

  @Override
  public final Object createFromParcel(Parcel in) {
    RootTelemetryConfiguration rootTelemetryConfiguration = null;
    // total is the parcel position where this object's data ends, not a field count.
    int total = SafeParcelReader.validateObjectHeader(in);
    int[] methodInvocationMethodKeyAllowlist = null;
    boolean methodInvocationTelemetryEnabled = false;
    boolean methodTimingTelemetryEnabled = false;
    int maxMethodInvocationsLogged = 0;
    int[] methodInvocationMethodKeyDisallowlist = null;

    // Matching on field ids rather than positions means fields may arrive in any order. A repeated
    // id overwrites the earlier value.
    while(in.dataPosition() < total) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          rootTelemetryConfiguration = SafeParcelReader.createParcelable(in, header, RootTelemetryConfiguration.CREATOR);
          break;
        case 2:
          methodInvocationTelemetryEnabled = SafeParcelReader.readBoolean(in, header);
          break;
        case 3:
          methodTimingTelemetryEnabled = SafeParcelReader.readBoolean(in, header);
          break;
        case 4:
          // Fields 4 and 6 are both int arrays; a wrong id here would silently swap the allow and
          // disallow lists.
          methodInvocationMethodKeyAllowlist = SafeParcelReader.createIntArray(in, header);
          break;
        case 5:
          maxMethodInvocationsLogged = SafeParcelReader.readInt(in, header);
          break;
        case 6:
          methodInvocationMethodKeyDisallowlist = SafeParcelReader.createIntArray(in, header);
          break;
        default:
          // Ids outside 1 to 6 are skipped by their encoded size rather than rejected.
          SafeParcelReader.skipUnknownField(in, header);
      }
    }

    // Checks that reading stopped exactly at total before the object is built.
    SafeParcelReader.ensureAtEnd(in, total);
    return new ConnectionTelemetryConfiguration(rootTelemetryConfiguration, methodInvocationTelemetryEnabled, methodTimingTelemetryEnabled, methodInvocationMethodKeyAllowlist, maxMethodInvocationsLogged, methodInvocationMethodKeyDisallowlist);
  }

  @Override
  public final Object[] newArray(int size) {
    // Typed array required by the Parcelable.Creator contract for arrays of this type.
    return new ConnectionTelemetryConfiguration[size];
  }
}
