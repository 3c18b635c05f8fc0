/*
 * Keeps the static MxAppMngrCSPService.proxyManager in step with the binding: it becomes the
 * ProxyManagerStub interface for the binder on connect.
 */
package com.symbol.mxmf.csp.appmgr;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.symbol.osx.proxyframework.ProxyManagerStub;

class ProxyManagerConnection implements ServiceConnection {
	
	final MxAppMngrCSPService service;

	ProxyManagerConnection(MxAppMngrCSPService service) {
		this.service = service;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		MxAppMngrCSPService.proxyManager = ProxyManagerStub.asInterface(binder);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// It is set back to null on disconnect, so readers must check for null.
		MxAppMngrCSPService.proxyManager = null;
	}

}
