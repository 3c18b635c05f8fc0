/*
 * Receives the package manager's install callback and sends the return code as arg1 through the
 * owner's handler, so it is handled on that handler's looper.
 */
package com.symbol.mxmf.csp.appmgr;

import android.content.pm.IPackageInstallObserver;
import android.os.Message;

class InstallObserver extends IPackageInstallObserver.Stub {
	final ApplicationInstaller owner;

	InstallObserver(ApplicationInstaller appInstaller) {
		owner = appInstaller;
	}

	@Override
	public void packageInstalled(String packageName, int returnCode) {
		final Message msg = owner.handler.obtainMessage();
		msg.arg1 = returnCode;
		owner.handler.sendMessage(msg);
	}
}
