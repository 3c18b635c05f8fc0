/*
 * Stand-in for the device's proxy-framework settings interface: the members that AppMgr calls,
 * in its spelling, with a local Stub.
 */
package com.symbol.osx.proxyframework;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface ISettingsService extends IInterface {
    boolean addpowerSaveWhitelist(String packageName) throws RemoteException;

    boolean removepowerSaveWhitelist(String packageName) throws RemoteException;

    List<String> getpowerSaveWhitelist() throws RemoteException;

    void clearRecentApp(String packageName) throws RemoteException;

    void forceAppStop(String packageName) throws RemoteException;

    void closeSettingsActivities() throws RemoteException;

    abstract class Stub extends Binder implements ISettingsService {
        public Stub() {
            attachInterface(this, ISettingsService.class.getName());
        }

        /**
         * Gives null for a remote binder and, having no onTransact, takes no remote calls, unlike
         * an AIDL-generated Stub.
         */
        public static ISettingsService asInterface(IBinder obj) {
            return obj == null ? null
                    : (ISettingsService) obj.queryLocalInterface(ISettingsService.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
