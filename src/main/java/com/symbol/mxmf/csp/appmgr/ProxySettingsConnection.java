/*
 * Keeps the static MxAppMngrCSPService.proxySettings in step with the binding: it becomes the
 * ProxySettingsStub interface for the binder on connect.
 */
package com.symbol.mxmf.csp.appmgr;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.symbol.osx.proxyframework.ProxySettingsStub;

class ProxySettingsConnection implements ServiceConnection {
	
	final MxAppMngrCSPService service;

	ProxySettingsConnection(MxAppMngrCSPService service) {
		this.service = service;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		MxAppMngrCSPService.proxySettings = ProxySettingsStub.asInterface(binder);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// It is set back to null on disconnect, so readers must check for null.
		MxAppMngrCSPService.proxySettings = null;
	}

}
