/*
 * Stand-in for the device's proxy-framework system-information interface: the member that AppMgr
 * calls, with a local Stub.
 */
package com.symbol.osx.proxyframework;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISystemInformationReporting extends IInterface {
    String getMXVersionInfo() throws RemoteException;

    abstract class Stub extends Binder implements ISystemInformationReporting {
        public Stub() {
            attachInterface(this, ISystemInformationReporting.class.getName());
        }

        /**
         * Gives null for a remote binder, where an AIDL-generated Stub wraps it in a Proxy.
         */
        public static ISystemInformationReporting asInterface(IBinder obj) {
            return obj == null ? null
                    : (ISystemInformationReporting) obj.queryLocalInterface(ISystemInformationReporting.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
