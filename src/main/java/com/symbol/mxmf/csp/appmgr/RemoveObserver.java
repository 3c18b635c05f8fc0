package com.symbol.mxmf.csp.appmgr;

import android.os.Message;

import app.observer.stub.DeleteObserverStub;

/**
 * Receives the delete callback and passes its return code to the owner's handler.
 */
class RemoveObserver extends DeleteObserverStub {
	
	final ApplicationRemover owner;
	RemoveObserver(ApplicationRemover appRemover)
	{
		owner = appRemover;
	}
	@Override
	public void onPackageDeleted(String packageName, int returnCode){
		final Message msg = owner.handler.obtainMessage();
		msg.arg1 = returnCode;
		// dispatchMessage runs handleMessage at once on the callback's thread, so completion does
		// not wait on the main looper.
		owner.handler.dispatchMessage(msg);
	}

}
