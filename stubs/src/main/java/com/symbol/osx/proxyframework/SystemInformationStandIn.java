/*
 * Plain stand-in for the device's system-information service: reports the version string it was
 * given, such as X_OSX_8.4.
 */
package com.symbol.osx.proxyframework;

public class SystemInformationStandIn extends ISystemInformationReporting.Stub {
    private final String version;

    public SystemInformationStandIn(String version) {
        this.version = version;
    }

    @Override
    public String getMXVersionInfo() {
        return version;
    }

    @Override
    public String toString() {
        return "system information: version=" + version;
    }
}
