/*
 * Receives Binder calls for the descriptor and hands them to subclass implementations of
 * processXML and processXmlRequest. Code 1 reads one string, and code 2 reads a string plus a map;
 * both reply with a no-exception marker and then the returned string.
 */
package com.symbol.mxmf;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;

public abstract class MxFrameworkServiceStub extends Binder implements IMxFrameworkService {

  public MxFrameworkServiceStub() {
    // Registers this object under the descriptor, so in-process callers can get it back without a
    // proxy.
    this.attachInterface(this, "com.symbol.mxmf.IMxFrameworkService");
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    boolean result = true;
    String payload;
    switch (code) {
      case 1:
        // Throws SecurityException when the caller's interface token differs from the descriptor.
        data.enforceInterface("com.symbol.mxmf.IMxFrameworkService");
        payload = data.readString();
        payload = this.processXML(payload);
        // The marker must come before the result, because the caller reads an exception status
        // first.
        reply.writeNoException();
        reply.writeString(payload);
        break;
      case 2:
        data.enforceInterface("com.symbol.mxmf.IMxFrameworkService");
        payload = data.readString();
        // Map values are unparceled with this class's loader.
        HashMap params = data.readHashMap(this.getClass().getClassLoader());
        payload = this.processXmlRequest(payload, params);
        reply.writeNoException();
        reply.writeString(payload);
        break;
      case INTERFACE_TRANSACTION:
        reply.writeString("com.symbol.mxmf.IMxFrameworkService");
        break;
      default:
        // Unhandled codes go to Binder's default handling.
        result = super.onTransact(code, data, reply, flags);
    }

    return result;
  }
}
