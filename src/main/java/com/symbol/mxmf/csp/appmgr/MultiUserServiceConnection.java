/*
 * Keeps the static MxAppMngrCSPService.multiUserService in step with the binding: it becomes the
 * IMultiUserManager proxy for the binder on connect.
 */
package com.symbol.mxmf.csp.appmgr;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.symbol.osx.multiuser.IMultiUserManager;

class MultiUserServiceConnection implements ServiceConnection {
	
	final MxAppMngrCSPService service;

	MultiUserServiceConnection(MxAppMngrCSPService service) {
		this.service = service;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		MxAppMngrCSPService.multiUserService = IMultiUserManager.Stub.asInterface(binder);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// It is set back to null on disconnect, so readers must expect null until the next
		// connect.
		MxAppMngrCSPService.multiUserService = null;
	}

}
