/*
 * Reapplies the saved list of disabled apps when boot completes, before boot completes, or on the
 * com.symbol.appmgr action. onReceive reads the package names stored by DisabledApps and disables
 * each one that is still installed, using the disabled-by-user state without killing the app.
 * Names whose package is no longer installed are skipped and stay in the stored list.
 */
package com.symbol.mxmf.csp.appmgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;

public class BootCompleteReceiver extends BroadcastReceiver {
    /**
     * Only whether getPackageInfo throws NameNotFoundException matters; the returned info is
     * discarded, so the flags only widen what is fetched.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        int flags = PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES
                | PackageManager.GET_PROVIDERS | PackageManager.GET_INSTRUMENTATION | PackageManager.GET_META_DATA;
        boolean installed = false;
        try {
            packageManager.getPackageInfo(packagename, flags);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED") || 
           intent.getAction().equals("android.intent.action.PRE_BOOT_COMPLETED") ||
           intent.getAction().equals("com.symbol.appmgr")){
          
            // With no stored file, this list is empty and nothing is changed.
            ArrayList<String> disabledAppList = new DisabledApps(context).getDisabledAppList();
            for( int index = 0 ; index < disabledAppList.size(); index++) {
                if(isPackageInstalled(disabledAppList.get(index), context.getPackageManager())){
                    Log.i("AppMgr","Disabling App: "+disabledAppList.get(index));
                    // DONT_KILL_APP leaves any running process of the package alive.
                    context.getPackageManager().setApplicationEnabledSetting(disabledAppList.get(index), 
                                             PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER , PackageManager.DONT_KILL_APP);
                }
            }
        }
    }
}
