package com.symbol.mxmf.csp.appmgr;

import android.content.pm.IPackageInstallObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.symbol.osx.proxyframework.IAppInstallerService;

import java.io.File;

public class ApplicationInstaller {
  private final String TAG = "ApplicationInstaller";
  private static final int MAX_WAIT_FOR_INSTALL_PACKAGE = 300; // Seconds
  
  /**
   * This field is static, so constructing another instance replaces the service used by every
   * instance.
   */
  private static IAppInstallerService mAppInstaller;
  private volatile boolean mOperationComplete;
  /**
   * A value of -1 means no result has arrived; a timed-out install also returns it.
   */
  private volatile int mResultCode = -1;
  /**
   * Holding this lock for a whole install keeps two calls on one instance from resetting each
   * other's result fields.
   */
  private Object mResultsLock = new Object();

  ApplicationInstaller(IAppInstallerService aInstaller) {
    mAppInstaller = aInstaller;
  }

  /**
   * The code is written before the completion flag, so a poller that sees the flag set also reads
   * this install's code.
   */
  Handler mHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      mResultCode = msg.arg1;
      mOperationComplete = true;
    }
  };

  class PackageInstallObserver extends IPackageInstallObserver.Stub {
    @Override
    public void packageInstalled(String packageName, int returnCode) {
      // The binder callback thread only queues the code in arg1; the main looper stores it later.
      Message msg = mHandler.obtainMessage();
      msg.arg1 = returnCode;
      mHandler.sendMessage(msg);
    }
  }

  private int installPackagePrimitive(Uri packageURI, int flags, String installerPackageName)
          throws RemoteException {
    int secondCount = 0;
    synchronized(mResultsLock) {
      // Initialize the final status.
      mOperationComplete = false;
      mResultCode = -1;
      Log.i(TAG,"installPackagePrimitive: packageURI=["+packageURI+"] mOperationComplete="+
              mOperationComplete+" installation mResultCode="+mResultCode);
      mAppInstaller.installPackage(packageURI, new PackageInstallObserver(), flags, installerPackageName);
      // The wait is 300 one-second sleeps, about five minutes; an interrupted sleep is not
      // counted, so the loop keeps waiting.
      while (mOperationComplete == false && secondCount < MAX_WAIT_FOR_INSTALL_PACKAGE) {
        try {
          Thread.sleep(1000);
          secondCount++;
        } catch (InterruptedException e){
        }
      }
      // mResultCode is reset for each install, so after a timeout the return value is -1.
      if (secondCount >= MAX_WAIT_FOR_INSTALL_PACKAGE) {
        Log.i(TAG,"installPackagePrimitive: wait for callback on application installation.  Time out: MAX seconds waited=["+
                secondCount+"] mOperationComplete="+mOperationComplete+" installation mResultCode="+mResultCode);
      } else {
        Log.i(TAG,"installPackagePrimitive: wait for callback on application installation.  Seconds waited=["+
                secondCount+"] mOperationComplete="+mOperationComplete+" installation mResultCode="+mResultCode);
      }
      return mResultCode;
    }
  }

  public boolean installAPackage(String packageFilePath, int flags) {
    boolean result = true;
    File packageFile = new File(packageFilePath);
    Uri packageURI = Uri.parse("file://"+packageFile.getAbsolutePath());
    try {
      // This class's own name is passed as the installer package name.
      int status = installPackagePrimitive(packageURI, flags,this.getClass().getName());
      // Only status 1 counts as success, so a timeout (-1) or any other code returns false.
      if (status != 1) {
        // Installation did not succeed
        result = false;
      }
    } catch (RemoteException ex) {
      result = false;
    }
    return result;
  }
}
