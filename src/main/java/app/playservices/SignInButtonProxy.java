/*
 * Client-side binder proxy for the sign-in button creator interface named in the constructor.
 * createSignInButton sends the wrapper and config as transaction 2 and wraps the returned binder
 * as an IObjectWrapper.
 */
package app.playservices;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseProxy;
import binder.ParcelHelper;

import com.google.android.gms.common.internal.zax;
import com.google.android.gms.dynamic.IObjectWrapper;

public final class SignInButtonProxy extends BaseProxy {
  public SignInButtonProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.common.internal.ISignInButtonCreator");
  }

  public final IObjectWrapper createSignInButton(IObjectWrapper wrapper, zax config) throws RemoteException {
    Parcel parcel = this.obtainParcel();
    // Write order must match the order the remote side reads: wrapper first, then config.
    ParcelHelper.writeInterface(parcel, wrapper);
    ParcelHelper.writeParcelable(parcel, config);
    // transact returns the reply parcel, which replaces the request reference; the reply is
    // recycled after its binder is read.
    parcel = this.transact(2, parcel);
    IObjectWrapper result = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
    parcel.recycle();
    return result;
  }
}
