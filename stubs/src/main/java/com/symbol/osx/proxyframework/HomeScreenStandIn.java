/*
 * Plain stand-in for the device's home-screen service: keeps the package set as default launcher.
 */
package com.symbol.osx.proxyframework;

public class HomeScreenStandIn extends IHomeScreenDefaultService.Stub {
    public String launcher;

    @Override
    public int setDefaultHomeScreen(String packageName) {
        launcher = packageName;
        return 1;
    }

    @Override
    public String toString() {
        return "home screen: launcher=" + launcher;
    }
}
