/*
 * Plain stand-in for the device's installer service: keeps in memory the APK paths it was asked to
 * install (with their flags) and the packages it was asked to remove, and reports success (1).
 */
package com.symbol.osx.proxyframework;

import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class AppInstallerStandIn extends IAppInstallerService.Stub {
    public final List<String> installed = new ArrayList<>();
    public final List<String> removed = new ArrayList<>();

    @Override
    public void installPackage(Uri packageURI, IPackageInstallObserver observer, int flags,
            String installerPackageName) throws RemoteException {
        installed.add(packageURI.getPath() + " flags=" + flags);
        observer.packageInstalled(packageURI.getLastPathSegment(), 1);
    }

    @Override
    public void deletePackage(String packageName, IPackageDeleteObserver observer, int flags)
            throws RemoteException {
        removed.add(packageName);
        observer.packageDeleted(packageName, 1);
    }

    @Override
    public String toString() {
        return "installer: installed=" + installed + " removed=" + removed;
    }
}
