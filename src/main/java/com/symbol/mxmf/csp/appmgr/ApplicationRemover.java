/*
 * Uninstalls a package by name through the IAppInstallerService proxy and blocks until the delete
 * observer reports. removeAPackage calls removePackagePrimitive, which clears the completion flag,
 * starts deletePackage with a new PackageDeleteObserver and polls every 100 ms. The observer's
 * callbacks set the volatile result fields.
 */
package com.symbol.mxmf.csp.appmgr;

import android.content.pm.IPackageDeleteObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.symbol.osx.proxyframework.IAppInstallerService;

public class ApplicationRemover {

    private static String TAG = "ApplicationRemover";
    /**
     * Static, so the most recently constructed instance sets the service for all.
     */
    private static IAppInstallerService mAppInstaller;
    private volatile boolean mOperationComplete;
    private volatile int mResultCode = -1;
    private Object mResultsLock = new Object();

    ApplicationRemover(IAppInstallerService aInstaller) {
        mAppInstaller = aInstaller;
    }

    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            mResultCode = msg.arg1;
            mOperationComplete = true;
        }
    };

    class PackageDeleteObserver extends IPackageDeleteObserver.Stub {

        @Override
        public void packageDeleted(String packageName, int returnCode) {
            Message msg = mHandler.obtainMessage();
            msg.arg1 = returnCode;
            // dispatchMessage runs handleMessage at once on the callback thread, so this path does
            // not wait for the main looper.
            mHandler.dispatchMessage(msg);
        }

        /**
         * Maps the boolean to 1 or 0 so removeAPackage's check for status 1 treats both callbacks
         * alike; this path goes through the main looper.
         */
        public void packageDeleted (boolean succeeded) {
            Message msg = mHandler.obtainMessage();
            msg.arg1 = (succeeded ? 1 : 0);
            mHandler.sendMessage(msg);
        }
    }

    private int removePackagePrimitive(String packageName) throws RemoteException {
        synchronized(mResultsLock) {
            // Initialize the final status.
            mOperationComplete = false;
            // The flags argument is 0.
            mAppInstaller.deletePackage(packageName, new PackageDeleteObserver(), 0);
            // There is no time limit: the loop ends only when a callback sets the flag.
            while (mOperationComplete == false) {
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {}
            }
            return mResultCode;
        }
    }

    public boolean removeAPackage(String packageName) {
        boolean result = true;
        try {
            int status = removePackagePrimitive(packageName);
            // Only status 1 counts as a successful removal.
            if (status != 1) {
                // Removal did not succeed
                result = false;
            }
        }
        catch (RemoteException re) {
            result = false;
        }
        return result;
    }
}
