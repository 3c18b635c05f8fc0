/*
 * Publishes the bound proxy core as the static MxAppMngrCSPService.proxyCore and clears it when
 * the service disconnects.
 */
package com.symbol.mxmf.csp.appmgr;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.symbol.osx.proxyframework.ProxyCoreStub;

class ProxyCoreConnection implements ServiceConnection {
	
	final MxAppMngrCSPService service;

	ProxyCoreConnection(MxAppMngrCSPService service) {
		this.service = service;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// wake up threads waiting for this service to be bound
		 synchronized (MxAppMngrCSPService.lock) {
	    		MxAppMngrCSPService.proxyCore = ProxyCoreStub.asInterface(binder);
	    		MxAppMngrCSPService.lock.notifyAll();
	    	}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The disconnect path only nulls the field and does not notify waiters.
		MxAppMngrCSPService.proxyCore = null;
	}

}
