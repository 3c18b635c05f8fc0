/*
 * Plain stand-in for the device's Mx add-on service: keeps whether access to app info is blocked.
 */
package com.symbol.osx.mxaddonservice;

public class MxAddonServiceStandIn extends IMxAddonServiceManager.Stub {
    public boolean appInfoBlocked;

    @Override
    public boolean getAppInfoStatus() {
        return !appInfoBlocked;
    }

    @Override
    public boolean blockAppInfo(boolean block) {
        appInfoBlocked = block;
        return true;
    }

    @Override
    public String toString() {
        return "add-on service: appInfoBlocked=" + appInfoBlocked;
    }
}
