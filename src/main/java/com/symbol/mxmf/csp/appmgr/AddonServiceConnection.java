/*
 * Keeps the static MxAppMngrCSPService.addonService in step with the binding: it becomes the
 * IMxAddonServiceManager proxy for the binder on connect.
 */
package com.symbol.mxmf.csp.appmgr;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.symbol.osx.mxaddonservice.IMxAddonServiceManager;

class AddonServiceConnection implements ServiceConnection {
	
	final MxAppMngrCSPService service;

	AddonServiceConnection(MxAppMngrCSPService service) {
		this.service = service;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		MxAppMngrCSPService.addonService = IMxAddonServiceManager.Stub.asInterface(binder);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// It is set back to null on disconnect, so any reader of addonService must expect null
		// until the next connect.
		MxAppMngrCSPService.addonService = null;
	}

}
