package com.symbol.mxmf.csp.appmgr;

import android.content.pm.IPackageDeleteObserver;
import android.os.Message;

class MessageRelay extends IPackageDeleteObserver.Stub {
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
