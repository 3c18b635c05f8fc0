package com.symbol.mxmf.csp.appmgr;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;

import com.symbol.osx.multiuser.IMultiUserManager;
import com.symbol.osx.mxaddonservice.IMxAddonServiceManager;
import com.symbol.osx.proxyframework.IAppInstallerService;
import com.symbol.osx.proxyframework.IHomeScreenDefaultService;
import com.symbol.plugin.response.ResponseBuilder;
import com.symbol.plugin.response.ResponseListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * AppMgrActionExecutor handles the related set parm from AppMgr Service
 *
 */
public class AppMgrActionExecutor extends ParamHandlerBase {

    public static int STATUS_SUCCESS = 0;
    public static int STATUS_ERROR = -1;
    public static int STATUS_FAILED = 1;
    private int status = STATUS_SUCCESS;
    public static String apkPath;
    public static String packageName;
    public static String packageList;
    public static String appName;

    private static IHomeScreenDefaultService homeScreenService = null;
    private static IAppInstallerService appInstallerService = null;
    private Context context = null;
    private List pendingActions;
    private static IMultiUserManager multiUserManager = null;
    private static IMxAddonServiceManager addonServiceManager = null;
    private ActivityManager activityManager = null;

    private String[] paramNames = new String[]{"ACTION", "APK", "PACKAGE", "CLASS", "PROTECTEDLISTACTION", "PROTECTEDLISTPACKAGE", "ACCESSAPPINFOACTION", "VERSION",
        "APPLICATIONNAME", "APK-DETAIL", "PACKAGE-DETAIL", "ProtectedListPackage-DETAIL"};

    private String[] queryNames = new String[]{"VERSION"};

    private void reportStatus(String feature, String offendingItemName, ResponseListener responseListener, String cat, String details) {
        statusMessage = ResponseBuilder.buildErrorMessage(ResponseBuilder.buildErrorHeader(responseListener, "AppMgr", cat), "AppMgr", feature, offendingItemName, details);
    }

    public AppMgrActionExecutor(Context context, IAppInstallerService installerService, IHomeScreenDefaultService homeScreenService,
                                IMultiUserManager multiUserManager, IMxAddonServiceManager addonServiceManager) {
        super();
        registerParams(paramNames);
        registerQueries(queryNames);
        this.context = context;
        appInstallerService = installerService;
        this.homeScreenService = homeScreenService;
        this.multiUserManager = multiUserManager;
        this.addonServiceManager = addonServiceManager;
        this.pendingActions = new ArrayList();
        this.activityManager = (ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private float getServiceVersion() throws RemoteException {
        float version = 0.0f;

        if (MxAppMngrCSPService.systemInformationService != null) {
            String servicenameversion = MxAppMngrCSPService.systemInformationService.getServiceNameVersion();
            String serviceversion = servicenameversion.split("_")[2];
            version = Float.parseFloat(serviceversion.substring(0,3));
        }

        return version;
    }

    public int executeQueuedActions(ResponseListener responseListener) throws RemoteException {
        status = STATUS_SUCCESS;
        Iterator itr = pendingActions.iterator();
        while (itr.hasNext()) {
            int currActionIndex = (Integer) (itr.next());
            switch (currActionIndex) {
                case 0: // do nothing
                {
                    break;
                }

                case 1: // install
                {
                    if (apkPath != null) {
                        if ((new File(apkPath).exists())) {
                            int verifierEnabled = Settings.Global.getInt(context.getContentResolver(), "package_verifier_enable", 1);
                            int verifyAdbInstalls = Settings.Global.getInt(context.getContentResolver(), "verifier_verify_adb_installs", 1);
                            Settings.Global.putInt(context.getContentResolver(), "package_verifier_enable", 0);
                            Settings.Global.putInt(context.getContentResolver(), "verifier_verify_adb_installs", 0);
                            ApkInstaller installer = new ApkInstaller(appInstallerService);
                            boolean isSuccess;
                            try {
                                isSuccess = installer.install(apkPath, 0);
                            } finally {
                                Settings.Global.putInt(context.getContentResolver(), "package_verifier_enable", verifierEnabled);
                                Settings.Global.putInt(context.getContentResolver(), "verifier_verify_adb_installs", verifyAdbInstalls);
                            }
                            if (!isSuccess) {
                                reportStatus("Action", "Install", responseListener, "exception", "error in installing apk");
                                status = STATUS_FAILED;
                            }
                            apkPath = null;
                        } else {
                            reportStatus("Action", "Install", responseListener, "missing", "apk doesnot exist in the path");
                            status = STATUS_FAILED;
                        }
                    } else {
                        reportStatus("Action", "Install", responseListener, "missing", "apk name is missing");
                        status = STATUS_FAILED;
                    }
                    break;
                }

                case 2: // uninstall
                {
                    if (packageName != null) {
                        PackageUninstaller pkgUninstaller = new PackageUninstaller(appInstallerService);
                        boolean isSuccess = pkgUninstaller.uninstall(packageName);
                        if (!isSuccess) {
                            reportStatus("Action", "Uninstall", responseListener, "exception", "Error in uninstalling apk");
                            status = STATUS_FAILED;
                        }
                        packageName = null;
                    } else {
                        reportStatus("Action", "Uninstall", responseListener, "missing", "package name is missing");
                        status = STATUS_FAILED;
                    }
                    break;
                }

                case 3: // upgrade
                {
                    if (apkPath != null) {
                        if ((new File(apkPath).exists())) {
                            int verifierEnabled = Settings.Global.getInt(context.getContentResolver(), "package_verifier_enable", 1);
                            int verifyAdbInstalls = Settings.Global.getInt(context.getContentResolver(), "verifier_verify_adb_installs", 1);
                            Settings.Global.putInt(context.getContentResolver(), "package_verifier_enable", 0);
                            Settings.Global.putInt(context.getContentResolver(), "verifier_verify_adb_installs", 0);
                            ApkInstaller installer = new ApkInstaller(appInstallerService);
                            boolean isSuccess;
                            try {
                                isSuccess = installer.install(apkPath, 2);
                            } finally {
                                Settings.Global.putInt(context.getContentResolver(), "package_verifier_enable", verifierEnabled);
                                Settings.Global.putInt(context.getContentResolver(), "verifier_verify_adb_installs", verifyAdbInstalls);
                            }
                            if (!isSuccess) {
                                reportStatus("Action", "Upgrade", responseListener, "exception", "error in upgrade");
                                status = STATUS_FAILED;
                            }
                            apkPath = null;
                        } else {
                            reportStatus("Action", "Upgrade", responseListener, "missing", "apk doesnot exist in the path");
                            status = STATUS_FAILED;
                        }
                    } else {
                        reportStatus("Action", "Upgrade", responseListener, "missing", "apk name is missing");
                        status = STATUS_FAILED;
                    }
                    break;
                }

                case 4: //Set Default launcher
                {
                    if (packageName != null) {
                        int result = homeScreenService.setDefaultHomeScreen(packageName);
                        switch (result) {
                            case 0:
                            case 1:
                                break;

                            case -1:
                                reportStatus("Action", "SetDefaultLauncher", responseListener, "exception", "failed to set the default launcher");
                                status = STATUS_FAILED;
                                break;

                            case -2:
                                reportStatus("Action", "SetDefaultLauncher", responseListener, "missing", "package name missing");
                                status = STATUS_FAILED;
                                break;
                            default:
                                reportStatus("Action", "SetDefaultLauncher", responseListener, "unknown", "unknown");
                                status = STATUS_FAILED;
                                break;
                        }

                        packageName = null;

                    } else {
                        reportStatus("Action", "SetDefaultLauncher", responseListener, "missing", "Pacakage name missing");
                        status = STATUS_FAILED;
                    }
                    break;

                }

                case 5: //For enable the applications
                {
                    if (packageName != null) {
                        String [] pkgNames = packageName.split(",");
                        for (String pkgName : pkgNames) {
                            if (!pkgName.trim().isEmpty()) {
                                context.getPackageManager().setApplicationEnabledSetting(pkgName.trim(), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                                new AppEnabler(context).enable(pkgName.trim());
                                if (context.getPackageManager().getApplicationEnabledSetting(pkgName.trim()) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                                    reportStatus("Action", "EnableApplication", responseListener, "exception", "Error in enable the package - " + pkgName.trim());
                                    status = STATUS_FAILED;
                                    pendingActions.clear();
                                    return status;
                                }
                            }
                        }
                        packageName = null;
                    } else {
                        reportStatus("Action", "EnableApplication", responseListener, "missing", "Pacakage name missing");
                        status = STATUS_FAILED;
                    }
                    break;

                }

                case 6: //For disable the applications
                {
                    if (packageName != null) {
                        String [] pkgNames = packageName.split(",");
                        for (String pkgName : pkgNames) {
                            if (!pkgName.trim().isEmpty()) {
                                context.getPackageManager().setApplicationEnabledSetting(pkgName.trim(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                new AppEnabler(context).disable(pkgName.trim());
                                if (context.getPackageManager().getApplicationEnabledSetting(pkgName.trim()) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                                    reportStatus("Action", "DisableApplication", responseListener, "exception", "Error in disable the package - " + pkgName.trim());
                                    status = STATUS_FAILED;
                                    pendingActions.clear();
                                    return status;
                                }
                            }
                        }
                        packageName = null;
                    } else {
                        reportStatus("Action", "DisableApplication", responseListener, "missing", "Pacakage name missing");
                        status = STATUS_FAILED;
                    }
                    break;

                }

                case 7: //Clear recent used packages
                {
                    List<String> currProtectedProcesses = multiUserManager.getProtectedProcesses(3);

                    if (getServiceVersion() >= 5.0) {
                        List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE);

                        for (int recentTaskIndex = 0; recentTaskIndex < recentTasks.size(); recentTaskIndex++) {
                            ActivityManager.RecentTaskInfo taskInfo = recentTasks.get(recentTaskIndex);
                            String packageName = taskInfo.baseIntent.getComponent().getPackageName();
                            if (packageName.compareToIgnoreCase("com.android.launcher") == 0) {
                                continue; // keep the launcher
                            } else {
                                if (currProtectedProcesses == null) {
                                    MxAppMngrCSPService.settingsService.clearRecentApp(packageName);
                                } else if (!currProtectedProcesses.contains(packageName)) {
                                    MxAppMngrCSPService.settingsService.clearRecentApp(packageName);
                                }
                            }
                        }
                    } else {
                        RecentAppCleaner cleaner = new RecentAppCleaner(context);
                        cleaner.clearRecentApps(currProtectedProcesses);
                    }
                    break;
                }

                case 8: //add app to protected list
                {
                    if (packageList != null) {
                        List<String> currProtectedProcesses = multiUserManager.getProtectedProcesses(3);

                        String [] pkgNames = packageList.split(",");
                        for (String pkgName : pkgNames) {
                            if (!currProtectedProcesses.contains(pkgName.trim())) {
                                if (!multiUserManager.addProtectedProcess(pkgName.trim())) {
                                    reportStatus("ProtectedListAction", "AddAppToProtectedList", responseListener, "invalid", "Failed to add package name to protected list");
                                    status = STATUS_FAILED;
                                    pendingActions.clear();
                                    return status;
                                }
                            }
                        }

                        packageList = null;
                    } else {
                        reportStatus("ProtectedListAction", "AddAppToProtectedList", responseListener, "missing", "Pacakage name missing");
                        status = STATUS_FAILED;
                    }
                    break;
                }

                case 9: //remove app from protected list
                {
                    if (packageList != null) {
                        List<String> currProtectedProcesses = multiUserManager.getProtectedProcesses(2);

                        String [] pkgNames = packageList.split(",");
                        for (String pkgName : pkgNames) {
                            if (currProtectedProcesses.contains(pkgName.trim())) {
                                if (!multiUserManager.removeProtectedProcess(pkgName.trim())) {
                                    reportStatus("ProtectedListAction", "RemoveAppFromProtectedList", responseListener, "invalid", "Failed to remove package name from protected list");
                                    status = STATUS_FAILED;
                                    pendingActions.clear();
                                    return status;
                                }
                            }
                        }

                        packageList = null;
                    } else {
                        reportStatus("ProtectedListAction", "RemoveAppFromProtectedList", responseListener, "missing", "Pacakage name missing");
                        status = STATUS_FAILED;
                    }
                    break;
                }

                case 10: //clear protected list
                {
                    List<String> currProtectedProcesses = multiUserManager.getProtectedProcesses(2);
                    Iterator pkgNames = currProtectedProcesses.iterator();
                    while (pkgNames.hasNext()) {
                        String pkgName = (String) (pkgNames.next());
                        if (!multiUserManager.removeProtectedProcess(pkgName)) {
                            reportStatus("ProtectedListAction", "ClearProtectedList", responseListener, "invalid", "Failed to clear protected list");
                            status = STATUS_FAILED;
                            break;
                        }
                    }

                    break;
                }

                case 11: //Enable the apps access info
                {
                    if (addonServiceManager == null) {
                        reportStatus("AccessAppInfoAction", "EnableAccessAllInfo", responseListener, "exception", "Binding Error");
                        status = STATUS_FAILED;
                    } else {
                        if (!addonServiceManager.getAppInfoStatus()) {
                            if (!addonServiceManager.blockAppInfo(false)) {
                                reportStatus("AccessAppInfoAction", "EnableAccessAllInfo", responseListener, "invalid", "Failed to EnableAccessAllInfo");
                                status = STATUS_FAILED;
                            }
                        }
                    }

                    break;
                }

                case 12: //Disable the apps access info
                {
                    if (addonServiceManager == null) {
                        reportStatus("AccessAppInfoAction", "DisableAccessAllInfo", responseListener, "exception", "Binding Error");
                        status = STATUS_FAILED;
                    } else {
                        if (addonServiceManager.getAppInfoStatus()) {
                            if (!addonServiceManager.blockAppInfo(true)) {
                                reportStatus("AccessAppInfoAction", "DisableAccessAllInfo", responseListener, "invalid", "Failed to DisableAccessAllInfo");
                                status = STATUS_FAILED;
                            }
                        }
                    }

                    break;
                }

                case 13: //For force stop applications
                {
                    if (MxAppMngrCSPService.settingsService == null) {
                        reportStatus("ForceAppStop", packageName, responseListener, "exception", "Binding Error");
                        status = STATUS_FAILED;
                    } else {
                        if (packageName != null) {
                            String [] pkgNames = packageName.split(",");
                            for (String pkgName : pkgNames) {
                                if (!pkgName.trim().isEmpty()) {
                                    MxAppMngrCSPService.settingsService.forceAppStop(pkgName.trim());
                                }
                            }
                            packageName = null;
                        } else {
                            reportStatus("ForceStopPackage", "PackageName", responseListener, "invalid", "The force stop package name is null");
                            status = STATUS_FAILED;
                        }
                    }
                    break;
                }

                case 14: //Close settings activity
                {
                    if (MxAppMngrCSPService.settingsService == null) {
                        reportStatus("CloseSettingsActivity", "CloseSettingsActivity", responseListener, "exception", "Binding Error");
                        status = STATUS_FAILED;
                    } else {
                        MxAppMngrCSPService.settingsService.closeSettingsActivities();
                    }
                    break;
                }

                case 15: //launch Application
                {
                    if (appName != null) {
                        final PackageManager pm = context.getPackageManager();
                        boolean nopkg = false;
                        //get a list of installed apps.
                        List<PackageInfo> packages = pm.getInstalledPackages(0);
                        for (PackageInfo packageInfo : packages) {
                            if (packageInfo.applicationInfo.loadLabel(pm).toString().equalsIgnoreCase(appName)) {
                                Intent startApp = pm.getLaunchIntentForPackage(packageInfo.packageName);
                                if (startApp == null) {
                                    reportStatus("Action", "LaunchApplication", responseListener, "unknown", "Application has no launcher activity");
                                    status = STATUS_FAILED;
                                } else {
                                    // A service context starts an activity only in a new task.
                                    startApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(startApp);
                                }
                                nopkg = false;
                                break;
                            } else
                                nopkg = true;
                        }
                        if (nopkg) {
                            reportStatus("Action", "LaunchApplication", responseListener, "unknown", "Application name is not present in device");
                            status = STATUS_FAILED;
                        }


                    } else {
                        reportStatus("Action", "LaunchApp", responseListener, "invalid", "Application Name is null, please provide application name");
                        status = STATUS_FAILED;
                    }

                    break;
                }
            }
        }
        pendingActions.clear();
        return status;
    }

    @Override
    public int queryParam(String name, ResponseListener responseListener) throws PackageManager.NameNotFoundException {
        status = STATUS_SUCCESS;
        statusMessage = "ERR_SUCCESS";
        if (!supportedQueries.contains(name.toUpperCase())) {
            reportStatus(name, name, responseListener, "unsupported", "Param query is not supported");
            status = STATUS_ERROR;
            return status;
        }

        switch (supportedQueries.indexOf(name.toUpperCase())) {
            case 0:  //Version
                PackageManager pm = context.getPackageManager();
                statusMessage = pm.getPackageInfo(context.getPackageName(), 0).versionName;
                status = STATUS_SUCCESS;
                break;

            default:
                reportStatus(name, name, responseListener, "invalid", "Wrong value of param - query");
                status = STATUS_ERROR;
                break;
        }
        return status;
    }

    @Override
    public int setParam(String name, String value, ResponseListener responseListener) {
        status = STATUS_SUCCESS;
        statusMessage = "ERR_SUCCESS";
        if (!supportedParams.contains(name.toUpperCase())) {
            reportStatus(name, value, responseListener, "unsupported", "Param type is not supported");
            status = STATUS_ERROR;
            return status;
        }

        if (value == null || value.isEmpty()) {
            reportStatus(name, value, responseListener, "missing", "Param value is null");
            status = STATUS_ERROR;
            return status;
        }

        switch (supportedParams.indexOf(name.toUpperCase())) {
            case 0: //Action              
            {
                if (value.equalsIgnoreCase("DoNothing") || value.equals("0")) {
                    pendingActions.add(0);
                } else if (value.equalsIgnoreCase("Install") || value.equalsIgnoreCase("1")) {
                    pendingActions.add(1);
                } else if (value.equalsIgnoreCase("Uninstall") || value.equalsIgnoreCase("2")) {
                    pendingActions.add(2);
                } else if (value.equalsIgnoreCase("Upgrade") || value.equalsIgnoreCase("3")) {
                    pendingActions.add(3);
                } else if (value.equalsIgnoreCase("SetDefaultLauncher") || value.equalsIgnoreCase("4")) {
                    pendingActions.add(4);
                } else if (value.equalsIgnoreCase("EnableApplication") || value.equalsIgnoreCase("5")) {
                    pendingActions.add(5);
                } else if (value.equalsIgnoreCase("DisableApplication") || value.equalsIgnoreCase("6")) {
                    pendingActions.add(6);
                } else if (value.equalsIgnoreCase("ClearRecentApps") || value.equalsIgnoreCase("7")) {
                    pendingActions.add(7);
                } else if (value.equalsIgnoreCase("LaunchApplication") || value.equalsIgnoreCase("8")) {
                    pendingActions.add(15);
                } else if (value.equalsIgnoreCase("ForceAppStop") || value.equalsIgnoreCase("9")) {
                    pendingActions.add(13);
                } else if (value.equalsIgnoreCase("CloseSettingsActivity") || value.equalsIgnoreCase("10")) {
                    pendingActions.add(14);
                } else {
                    reportStatus(name, value, responseListener, "unsupported", "unsupported");
                    status = STATUS_FAILED;
                }
                break;
            }

            case 1: //APK name
            {
                apkPath = value;
                break;
            }

            case 2: //Package name
            {
                packageName = value;
                break;
            }

            case 3: //Class name
                break;

            case 4: //Protected list action
            {
                if (value.equalsIgnoreCase("DoNothing") || value.equals("0")) {
                    pendingActions.add(0);
                } else if (value.equalsIgnoreCase("AddAppToProtectedList") || value.equalsIgnoreCase("8")) {
                    pendingActions.add(8);
                } else if (value.equalsIgnoreCase("RemoveAppFromProtectedList") || value.equalsIgnoreCase("9")) {
                    pendingActions.add(9);
                } else if (value.equalsIgnoreCase("ClearProtectedList") || value.equalsIgnoreCase("10")) {
                    pendingActions.add(10);
                } else {
                    reportStatus(name, value, responseListener, "unsupported", "unsupported");
                    status = STATUS_FAILED;
                }
                break;
            }

            case 5: // Protected list package
            {
                packageList = value;
                break;
            }

            case 6: // Access Apps Info action KITKAT only
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (value.equalsIgnoreCase("DoNothing") || value.equals("0")) {
                        pendingActions.add(0);
                    } else if (value.equalsIgnoreCase("EnableAccessAllInfo") || value.equalsIgnoreCase("11")) {
                        pendingActions.add(11);
                    } else if (value.equalsIgnoreCase("DisableAccessAllInfo") || value.equalsIgnoreCase("12")) {
                        pendingActions.add(12);
                    } else {
                        reportStatus(name, value, responseListener, "unsupported", "unsupported");
                        status = STATUS_FAILED;
                    }
                }else {
                    reportStatus(name, value, responseListener, "unsupported", "unsupported");
                    status = STATUS_FAILED;
                }
                break;
            }

            case 7: // version No need to take any action
            {
                break;
            }

            case 8: // name of the app to launch
            {
                appName = value;
                break;

            }

            default:
                reportStatus(name, value, responseListener, "unknown", "unknown");
                status = STATUS_ERROR;
                break;
        }
        return status;
    }
}
