/*
 * Stand-in for the device's proxy-framework home-screen interface: the member that AppMgr calls,
 * with a local Stub.
 */
package com.symbol.osx.proxyframework;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHomeScreenDefaultService extends IInterface {
    int setDefaultHomeScreen(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IHomeScreenDefaultService {
        public Stub() {
            attachInterface(this, IHomeScreenDefaultService.class.getName());
        }

        /**
         * Gives null for a remote binder, where an AIDL-generated Stub wraps it in a Proxy.
         */
        public static IHomeScreenDefaultService asInterface(IBinder obj) {
            return obj == null ? null
                    : (IHomeScreenDefaultService) obj.queryLocalInterface(IHomeScreenDefaultService.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
