/*
 * Stand-in for the device's Mx add-on service interface, which controls access to app info: the
 * members that AppMgr calls, with a local Stub.
 */
package com.symbol.osx.mxaddonservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMxAddonServiceManager extends IInterface {
    boolean getAppInfoStatus() throws RemoteException;

    boolean blockAppInfo(boolean block) throws RemoteException;

    abstract class Stub extends Binder implements IMxAddonServiceManager {
        public Stub() {
            attachInterface(this, IMxAddonServiceManager.class.getName());
        }

        public static IMxAddonServiceManager asInterface(IBinder obj) {
            return obj == null ? null
                    : (IMxAddonServiceManager) obj.queryLocalInterface(IMxAddonServiceManager.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
