package com.symbol.mxmf.csp.appmgr;

import android.os.Message;

import pkg.observer.stub.PackageDeleteObserver;

class MessageRelay extends PackageDeleteObserver {
   final PackageUninstaller owner;

   MessageRelay(PackageUninstaller owner) {
      this.owner = owner;
   }

   @Override
   public void packageDeleted(String packageName, int returnCode) {
      Message message = this.owner.handler.obtainMessage();
      message.arg1 = returnCode;
      this.owner.handler.dispatchMessage(message);
   }
}
