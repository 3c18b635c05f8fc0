/*
 * Forwards the uninstall return code as arg1 to the owner's handler through dispatchMessage. That
 * runs handleMessage immediately on the calling binder thread instead of queueing it.
 */
package com.symbol.mxmf.csp.appmgr;

import android.content.pm.IPackageDeleteObserver;
import android.os.Message;

class RemoveObserver extends IPackageDeleteObserver.Stub {
	
	final ApplicationRemover owner;
	RemoveObserver(ApplicationRemover appRemover)
	{
		owner = appRemover;
	}
	@Override
	public void packageDeleted(String packageName, int returnCode){
		final Message msg = owner.handler.obtainMessage();
		msg.arg1 = returnCode;
		owner.handler.dispatchMessage(msg);
	}

}
