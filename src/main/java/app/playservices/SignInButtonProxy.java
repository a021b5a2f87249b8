package app.playservices;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseProxy;
import binder.ParcelHelper;

import com.google.android.gms.common.internal.zax;

import dynamic.ObjectWrapper;

/**
 * Binder proxy for the ISignInButtonCreator interface named in the constructor.
 */
public final class SignInButtonProxy extends BaseProxy {
  public SignInButtonProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.common.internal.ISignInButtonCreator");
  }

  public final ObjectWrapper createSignInButton(ObjectWrapper wrapper, zax config) throws RemoteException {
    // The write order, wrapper then config, must match what the remote side reads. Transaction
    // code 2 selects the call.
    Parcel flags = this.obtainParcel();
    ParcelHelper.writeInterface(flags, wrapper);
    ParcelHelper.writeParcelable(flags, config);
    flags = this.transact(2, flags);
    ObjectWrapper result = ObjectWrapper.Stub.asInterface(flags.readStrongBinder());
    // The reply is recycled only after its binder has been read.
    flags.recycle();
    return result;
  }
}
