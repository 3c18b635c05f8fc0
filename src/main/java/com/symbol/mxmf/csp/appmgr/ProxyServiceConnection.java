/*
 * Keeps the static MxAppMngrCSPService.proxyService in step with the binding: it becomes the
 * ProxyServiceStub interface for the binder on connect.
 */
package com.symbol.mxmf.csp.appmgr;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.symbol.osx.proxyframework.ProxyServiceStub;

class ProxyServiceConnection implements ServiceConnection {
	
	final MxAppMngrCSPService service;

	ProxyServiceConnection(MxAppMngrCSPService service) {
		this.service = service;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		MxAppMngrCSPService.proxyService = ProxyServiceStub.asInterface(binder);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// It is set back to null on disconnect, so readers must check for null.
		MxAppMngrCSPService.proxyService = null;
	}

}
