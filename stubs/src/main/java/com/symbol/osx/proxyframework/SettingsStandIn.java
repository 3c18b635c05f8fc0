/*
 * Plain stand-in for the device's settings service: keeps the power-save whitelist, the packages
 * cleared from recents and force-stopped, and how often settings activities were closed.
 */
package com.symbol.osx.proxyframework;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SettingsStandIn extends ISettingsService.Stub {
    public final List<String> whitelist = new ArrayList<>();
    public final Set<String> clearedRecents = new LinkedHashSet<>();
    public final List<String> forceStopped = new ArrayList<>();
    public int settingsClosed;

    @Override
    public boolean addpowerSaveWhitelist(String packageName) {
        if (!whitelist.contains(packageName)) {
            whitelist.add(packageName);
        }
        return true;
    }

    @Override
    public boolean removepowerSaveWhitelist(String packageName) {
        return whitelist.remove(packageName);
    }

    @Override
    public List<String> getpowerSaveWhitelist() {
        return new ArrayList<>(whitelist);
    }

    @Override
    public void clearRecentApp(String packageName) {
        clearedRecents.add(packageName);
    }

    @Override
    public void forceAppStop(String packageName) {
        forceStopped.add(packageName);
    }

    @Override
    public void closeSettingsActivities() {
        settingsClosed++;
    }

    @Override
    public String toString() {
        return "settings: whitelist=" + whitelist + " clearedRecents=" + clearedRecents
                + " forceStopped=" + forceStopped + " settingsClosed=" + settingsClosed;
    }
}
