/*
 * Stores an uninstall result in its ApplicationRemover: arg1 becomes resultCode, and then
 * operationComplete is set to true.
 */
package com.symbol.mxmf.csp.appmgr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class RemoveHandler extends Handler {
	
	final ApplicationRemover owner;
	RemoveHandler(ApplicationRemover appDeleteParams,Looper looper){
		super(looper);
		owner = appDeleteParams;
	}
	
	@Override
	public void handleMessage(Message msg){
		owner.resultCode = msg.arg1;
		owner.operationComplete = true;
		return;
	}

}
