/*
 * Stand-in for the device's multi-user manager interface, which keeps the protected list: the
 * members that AppMgr calls, with a local Stub.
 */
package com.symbol.osx.multiuser;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IMultiUserManager extends IInterface {
    List<String> getProtectedProcesses(int type) throws RemoteException;

    boolean addProtectedProcess(String packageName) throws RemoteException;

    boolean removeProtectedProcess(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IMultiUserManager {
        public Stub() {
            attachInterface(this, IMultiUserManager.class.getName());
        }

        public static IMultiUserManager asInterface(IBinder obj) {
            return obj == null ? null
                    : (IMultiUserManager) obj.queryLocalInterface(IMultiUserManager.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
