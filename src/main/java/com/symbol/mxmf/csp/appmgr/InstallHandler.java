/*
 * Delivers an install result to its ApplicationInstaller on the given looper, storing arg1 as
 * resultCode before setting operationComplete.
 */
package com.symbol.mxmf.csp.appmgr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class InstallHandler extends Handler {

	final ApplicationInstaller owner;
	InstallHandler(ApplicationInstaller appInstaller, Looper looper) {
		super(looper);
		owner = appInstaller;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.resultCode = msg.arg1;
		owner.operationComplete = true;
		return;
	}
}
