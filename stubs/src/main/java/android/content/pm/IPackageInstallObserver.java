/*
 * Stand-in for the platform's hidden install observer, which the SDK 35 framework jar lacks:
 * the callback that ApplicationInstaller implements, with its local Stub.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IPackageInstallObserver {
        public Stub() {
            attachInterface(this, IPackageInstallObserver.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
