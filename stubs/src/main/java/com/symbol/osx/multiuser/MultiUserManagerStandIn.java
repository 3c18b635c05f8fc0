/*
 * Plain stand-in for the device's multi-user manager: keeps the protected list in memory.
 */
package com.symbol.osx.multiuser;

import java.util.ArrayList;
import java.util.List;

public class MultiUserManagerStandIn extends IMultiUserManager.Stub {
    public final List<String> protectedList = new ArrayList<>();

    @Override
    public List<String> getProtectedProcesses(int type) {
        return new ArrayList<>(protectedList);
    }

    @Override
    public boolean addProtectedProcess(String packageName) {
        return protectedList.contains(packageName) || protectedList.add(packageName);
    }

    @Override
    public boolean removeProtectedProcess(String packageName) {
        return protectedList.remove(packageName);
    }

    @Override
    public String toString() {
        return "multi-user: protectedList=" + protectedList;
    }
}
