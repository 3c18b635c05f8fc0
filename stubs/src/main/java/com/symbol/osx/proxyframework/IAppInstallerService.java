/*
 * Stand-in for the device's proxy-framework installer interface: the members that AppMgr calls,
 * with a local Stub.
 */
package com.symbol.osx.proxyframework;

import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAppInstallerService extends IInterface {
    void installPackage(Uri packageURI, IPackageInstallObserver observer, int flags,
            String installerPackageName) throws RemoteException;

    void deletePackage(String packageName, IPackageDeleteObserver observer, int flags)
            throws RemoteException;

    abstract class Stub extends Binder implements IAppInstallerService {
        public Stub() {
            attachInterface(this, IAppInstallerService.class.getName());
        }

        /**
         * Gives null for a remote binder and, having no onTransact, takes no remote calls, unlike
         * an AIDL-generated Stub.
         */
        public static IAppInstallerService asInterface(IBinder obj) {
            return obj == null ? null
                    : (IAppInstallerService) obj.queryLocalInterface(IAppInstallerService.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
