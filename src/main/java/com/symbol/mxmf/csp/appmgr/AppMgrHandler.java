/*
 * Applies app-management requests in two phases: setParam stores each incoming value or queues an
 * action code, and executePendingActions later runs the queued codes in order against the platform
 * services. The APK path, package list, protected-package list and app name live in static fields
 * shared by every instance. Each action reads one of them and usually clears it, so a value must
 * be set before the action that uses it runs. Failures are recorded through reportResult into
 * resultMessage and a resultCode that stays failed once set. getQueryParam answers the single
 * VERSION query with this package's version name.
 */
package com.symbol.mxmf.csp.appmgr;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;

import com.symbol.csp.response.RequestInfo;
import com.symbol.csp.response.ResponseBuilder;
import com.symbol.osx.multiuser.IMultiUserManager;
import com.symbol.osx.mxaddonservice.IMxAddonServiceManager;
import com.symbol.osx.proxyframework.IAppInstallerService;
import com.symbol.osx.proxyframework.IHomeScreenDefaultService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppMgrHandler extends CspParamBase {

    /**
     * Request values that setParam stores and executePendingActions consumes. Because they are
     * static, they outlive any one instance or call until an action clears them.
     */
    public static String apkPath 			= null;
    public static String packageName 		= null;
    public static String protectedPackages 	= null;
    public static String appName 	        = null;
    /**
     * The service binders are static, so each constructor call replaces them for every instance.
     * Actions run with whatever binders the most recently built instance received.
     */
    private static IAppInstallerService    installerService        = null;
    private static IHomeScreenDefaultService homeScreenService     = null;
    private static IMultiUserManager       multiUserService        = null;
    private static IMxAddonServiceManager               addonService        = null;
    /**
     * 0 means success. -1 is returned for rejected parameter types, empty values and unsupported
     * queries. 1 is returned for failed actions and for unsupported action values.
     */
    public  static int STATUS_SUCCESS = 0;
    public  static int STATUS_ERROR   = -1;
    public  static int STATUS_FAILED  = 1;
    /**
     * Reset to STATUS_SUCCESS at the start of each public entry point. Once a step sets
     * STATUS_FAILED, it stays failed for the rest of that call.
     */
    private int resultCode = STATUS_SUCCESS;
    private Context context = null;
    private ActivityManager activityManager = null;
    /**
     * Internal action codes from 0 to 15, in the order setParam accepted them;
     * executePendingActions empties this list on every exit path.
     */
    private List pendingActions = null;

    /**
     * Each name's position is the index setParam switches on, so inserting or reordering entries
     * changes which branch handles a parameter. Lookups upper-case the incoming type before
     * searching this list. Indices 9 and 10 have no case of their own and fall to the default
     * error.
     */
    private  String[] paramNames = {"ACTION", "APK", "PACKAGE", "CLASS", "PROTECTEDLISTACTION", "PROTECTEDLISTPACKAGE", "ACCESSAPPINFOACTION","VERSION",
             "APPLICATIONNAME","APK-DETAIL","PACKAGE-DETAIL","ProtectedListPackage-DETAIL"};
    private String[] queryNames = {"VERSION"};
    /**
     * Registers the set and query names first so that setParam and getQueryParam can resolve their
     * indices. It then keeps the context and looks up ActivityManager for the recent-apps action.
     */
    public AppMgrHandler(Context ctx, IAppInstallerService  aibinder, IHomeScreenDefaultService hsbinder, IMultiUserManager  mubinder, IMxAddonServiceManager  mabinder)
    {
        super();
        registerSetParams(paramNames);
        registerGetParams(queryNames);

        this.context = ctx;
        installerService = aibinder;
        homeScreenService = hsbinder;
        multiUserService = mubinder;
        addonService = mabinder;
        pendingActions = new ArrayList();
        activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
     }

    /**
     * Builds the error text for one failure and stores it in resultMessage, replacing any earlier
     * text. After several failures in one call, only the last one is returned.
     */
    private void reportResult(String  paramName, String paramVal, RequestInfo requestInfo, String paramReason, String paramData){
        resultMessage = ResponseBuilder.buildError(ResponseBuilder.beginError(requestInfo, "AppMgr", paramReason), "AppMgr", paramName, paramVal, paramData);
    }

    /**
     * Takes the third underscore-separated part of the version string and parses its first three
     * characters; for example, "x_y_4.40" gives "4.4" and 4.4f. A string with fewer parts, or a
     * shorter third part, makes split or substring throw. When no version service is bound, the
     * method returns 0.0.
     */
    private float getServiceVersion() throws RemoteException
    {
    	float version = 0.0f;
    	if (MxAppMngrCSPService.versionInfoService != null)
    	{
    		String ver = MxAppMngrCSPService.versionInfoService.getVersion();
    		String sub = ver.split("_")[2].substring(0, 3);
    		version = Float.parseFloat(sub);
    	}
    	
    	return version;
    }
    
    /**
     * Runs every queued action in order and returns STATUS_SUCCESS or STATUS_FAILED. Most failures
     * record a message and continue with the next action. The enable, disable and protected-list
     * add and remove actions instead stop at the first failing package, clear the queue and return
     * at once.
     */
    public int executePendingActions(RequestInfo requestInfo) throws RemoteException {

        resultCode = STATUS_SUCCESS;
        for (Iterator iterator = this.pendingActions.iterator(); iterator.hasNext();)
        {
            // Codes come only from setParam, so each is one of 0 to 15, and 0 (DoNothing) does
            // nothing.
            int command = (Integer)iterator.next();
            switch (command)
            {
                case 0:
                    break;
                case 1:
                    if (apkPath != null) {
                        if(new File(apkPath).exists()) {
                        	// Flag 0 is a plain install; the upgrade branch passes
                        	// INSTALL_REPLACE_EXISTING instead.
                        	boolean installStatus = new ApplicationInstaller(installerService).installApk(apkPath, 0);

                            if(!installStatus) {
                                reportResult("Action", "Install", requestInfo, "exception", "error in installing apk");
                                this.resultCode = STATUS_FAILED;
                            }
                            
                            // Cleared after any attempt on an existing file. With Install and then
                            // Upgrade queued in one batch, Upgrade finds apkPath null and reports
                            // "apk name is missing". When the file does not exist, apkPath is
                            // kept.
                            apkPath = null;
                        } else {
                            reportResult("Action", "Install", requestInfo, "missing", "apk doesnot exist in the path");
                            this.resultCode = STATUS_FAILED;
                        }
                    } else {
                        reportResult("Action", "Install", requestInfo, "missing", "apk name is missing");
                        this.resultCode = STATUS_FAILED;
                    }
                    break;
                case 2:
                    if (packageName != null) {
                        boolean removeApkStatus = new ApplicationRemover(installerService).removePackage(packageName);
                        if(!removeApkStatus) {
                            reportResult("Action", "Uninstall", requestInfo, "exception", "Error in uninstalling apk");
                            this.resultCode = STATUS_FAILED;
                        }
                        // packageName is shared by uninstall, launcher, enable, disable and
                        // force-stop. Here it is cleared whether or not removal succeeded, so a
                        // later action in the same batch that needs it reports the name as
                        // missing.
                        packageName = null;
                    } else {
                        reportResult("Action", "Uninstall", requestInfo, "missing", "package name is missing");
                        this.resultCode = STATUS_FAILED;
                    }
                    break;
                case 3:
                    if (apkPath != null) {
                        if(new File(apkPath).exists()) {
                            boolean upgradeStatus = new ApplicationInstaller(installerService).installApk(apkPath,
                                    ApplicationInstaller.INSTALL_REPLACE_EXISTING);
                            
                            if(!upgradeStatus) {
                                reportResult("Action", "Upgrade", requestInfo,"exception", "error in upgrade");
                                resultCode = STATUS_FAILED;
                            }
                            apkPath = null;
                        } else {
                            reportResult("Action", "Upgrade", requestInfo, "missing", "apk doesnot exist in the path");
                            resultCode = STATUS_FAILED;
                        }
                    } else {
                        reportResult("Action", "Upgrade", requestInfo, "missing", "apk name is missing");
                        resultCode = STATUS_FAILED;
                    }
                    break;
                case 4:
                    if (packageName != null) {
                        // The launcher service's 0 and 1 both count as success, -1 as failure and
                        // -2 as a missing package. Any other status is reported as unknown.
                        int status = homeScreenService.setDefaultHomeScreen(packageName);
                        switch (status) {
                            case 1:
                            case 0:
                                break;
                            case -1:
                                reportResult("Action", "SetDefaultLauncher", requestInfo, "exception",  "failed to set the default launcher");
                                resultCode = STATUS_FAILED;
                                break;
                            case -2:
                                reportResult("Action", "SetDefaultLauncher", requestInfo, "missing", "package name missing");
                                resultCode = STATUS_FAILED;
                                break;
                            default:
                                reportResult("Action", "SetDefaultLauncher", requestInfo, "unknown", "unknown");
                                resultCode = STATUS_FAILED;
                        }
                        packageName = null;
                    } else {
                        reportResult("Action", "SetDefaultLauncher", requestInfo, "missing", "Pacakage name missing");
                        this.resultCode = STATUS_FAILED;
                    }
                    break;
                case 5:
                    if (packageName != null) {
                        // The value is a comma-separated list, and blank entries after trimming
                        // are skipped; "a, ,b" enables a and b.
                        String[] packagelist = packageName.split(",");

                        for (String eachPackage : packagelist) {
                            if (!eachPackage.trim().isEmpty()) {
                                context.getPackageManager().setApplicationEnabledSetting(eachPackage.trim(),
                                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                        PackageManager.DONT_KILL_APP);
                                // The package is dropped from DisabledAppStore before the new
                                // state is checked, so the stored record changes even when the
                                // check then fails.
                                new DisabledAppStore(context).removeDisabledApp(eachPackage.trim());
                                // The state is read back to confirm the change. The first package
                                // that did not switch ends the whole run, leaving packageName set
                                // and any later queued actions unrun.
                                if (context.getPackageManager().getApplicationEnabledSetting(
                                        eachPackage.trim()) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                                    reportResult("Action", "EnableApplication", requestInfo,
                                            "exception",
                                            "Error in enable the package - " + eachPackage.trim());
                                    this.resultCode = STATUS_FAILED;

                                    this.pendingActions.clear();
                                    return resultCode;
                                }
                            }
                        }

                        packageName = null;
                    } else {
                        reportResult("Action", "EnableApplication", requestInfo, "missing", "Pacakage name missing");
                        this.resultCode = STATUS_FAILED;
                    }
                    break;
                case 6:
                    if (packageName != null) {
                        String[] packagelist = packageName.split(",");
                        for (String eachPackage : packagelist) {
                            if (!eachPackage.trim().isEmpty()) {
                                context.getPackageManager().setApplicationEnabledSetting(eachPackage.trim(),
                                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                        PackageManager.DONT_KILL_APP);
                                // Recorded in DisabledAppStore before verification, just as the
                                // enable branch removes it before checking.
                                new DisabledAppStore(context).addDisabledApp(eachPackage.trim());
                                if (context.getPackageManager().getApplicationEnabledSetting(eachPackage.trim()) != PackageManager
                                        .COMPONENT_ENABLED_STATE_DISABLED) {
                                    reportResult("Action", "DisableApplication", requestInfo,  "exception", "Error in disable the package - "+ eachPackage.trim());
                                    this.resultCode = STATUS_FAILED;
                                    this.pendingActions.clear();
                                    return resultCode;
                                }
                            }
                        }
                        packageName = null;
                    } else {
                        reportResult("Action", "DisableApplication", requestInfo, "missing", "Pacakage name missing");
                        this.resultCode = STATUS_FAILED;
                    }
                    break;
                case 7:
                	{
                        // The list returned by getProtectedProcesses(3) names the packages to
                        // keep. It is passed unchanged to RecentAppCleaner on the older path.
                        List apps = multiUserService.getProtectedProcesses(3);
                		// A version of 5.0 or more clears each recent task through the app manager
                		// service. Otherwise, including the 0.0 returned when no version service
                		// is bound, RecentAppCleaner does the work.
                		if (getServiceVersion () >= 5.0)
                		{
                            // Integer.MAX_VALUE with RECENT_IGNORE_UNAVAILABLE requests every
                            // available recent task.
                            List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
                            
                            for (int i=0; i <recentTasks.size(); i++) {
                            	// This local shadows the static packageName, so clearing recent
                            	// apps leaves the static value untouched.
                            	String packageName = recentTasks.get(i).baseIntent.getComponent().getPackageName();
                            	
                            	// Tasks whose package is com.android.launcher, compared ignoring
                            	// case, are never cleared.
                            	if (packageName.compareToIgnoreCase("com.android.launcher") != 0)
                            	{
                                    // A null protected list exempts no package, so every
                                    // non-launcher task is cleared.
                                    if(apps == null) 
                                        MxAppMngrCSPService.appManagerService.clearRecentApp(packageName);
                            		else if(!apps.contains(packageName)) 
                                        	MxAppMngrCSPService.appManagerService.clearRecentApp(packageName);
                            	}
                            }
                		}
                		else
                		{
                    		RecentAppCleaner recentAppCleaner = new RecentAppCleaner(context);
                    		recentAppCleaner.clearRecentApps(apps);
                		}
                	}
                    break;
                case 8:
                    if(protectedPackages != null){

                        List protectedApps = multiUserService
                                .getProtectedProcesses(3);

                        String[] packagelist = protectedPackages.split(",");
                        for(String eachPackage:packagelist) {
                            // Packages already on the list are skipped, so adding a package twice
                            // is not an error.
                            if (!protectedApps.contains(eachPackage.trim())) {
                                if (!multiUserService.addProtectedProcess(eachPackage.trim())) {
                                  reportResult("ProtectedListAction", "AddAppToProtectedList", requestInfo,
                                            "invalid", "Failed to add package name to protected list");
                                    this.resultCode = STATUS_FAILED;
                                    this.pendingActions.clear();
                                    return resultCode;
                                }
                            }
                        }
                        // Reached only when every package was added or already present; an early
                        // return leaves the value set.
                        protectedPackages = null;
                    } else {
                        reportResult("ProtectedListAction", "AddAppToProtectedList", requestInfo, "missing", "Pacakage name missing");
                        this.resultCode = STATUS_FAILED;
                    }
                    break;
                case 9:
                    if( protectedPackages != null){

                        // Removal checks the list from getProtectedProcesses(2), so a package that
                        // is not on it is skipped without error.
                        List protectedApps = multiUserService.getProtectedProcesses(2);
                        String[] packagelist = protectedPackages.split(",");
                        for(String eachPackage:packagelist) {
                            if (protectedApps.contains(eachPackage.trim())) {
                                if (!multiUserService.removeProtectedProcess(eachPackage.trim())) {
                                    reportResult("ProtectedListAction", "RemoveAppFromProtectedList", requestInfo,
                                            "invalid", "Failed to remove package name from protected list");
                                    this.resultCode = STATUS_FAILED;
                                    this.pendingActions.clear();
                                    return resultCode;
                                }
                            }
                        }
                        protectedPackages = null;
                    } else {
                        reportResult("ProtectedListAction", "RemoveAppFromProtectedList", requestInfo, "missing", "Pacakage name missing");
                        this.resultCode = STATUS_FAILED;
                    }
                    break;
                case 10:
                    List clearApps = multiUserService.getProtectedProcesses(2);
                    Iterator protectedApp = clearApps.iterator();
                    while(protectedApp.hasNext()){
                        // The break leaves only the while loop. The first failed removal stops the
                        // clearing, but unlike the add and remove actions, the rest of the queue
                        // keeps running.
                        if(!multiUserService.removeProtectedProcess((String)protectedApp.next())){
                         reportResult("ProtectedListAction", "ClearProtectedList", requestInfo, "invalid", "Failed to clear protected list");
                            this.resultCode = STATUS_FAILED;
                            break;
                        }
                    }
                    break;
                case 11:
                    // Codes 11 and 12 can only be queued on KitKat or later. A null addon binder
                    // fails just this action, and the queue continues.
                    if (addonService == null) {
                        reportResult("AccessAppInfoAction", "EnableAccessAllInfo", requestInfo,
                                "exception", "Binding Error");
                        this.resultCode = STATUS_FAILED;
                        break;
                    }
                    // blockAppInfo(false) is called only when getAppInfoStatus returns false, so a
                    // repeated enable changes nothing and reports success.
                    boolean isEnabled = addonService.getAppInfoStatus();
                    if(!isEnabled) {
                        if(!addonService.blockAppInfo(false)){
                            reportResult("AccessAppInfoAction", "EnableAccessAllInfo", requestInfo, "invalid", "Failed to EnableAccessAllInfo");
                            this.resultCode = STATUS_FAILED;
                        }
                    }
                    break;
                case 12:
                    if (addonService == null) {
                        reportResult("AccessAppInfoAction", "DisableAccessAllInfo", requestInfo,
                                "exception", "Binding Error");
                        this.resultCode = STATUS_FAILED;
                        break;
                    }
                    // The mirror of the enable branch: blockAppInfo(true) is called only when
                    // getAppInfoStatus returns true.
                    boolean disable = addonService.getAppInfoStatus();
                    if(disable) {
                        if(!addonService.blockAppInfo(true)) {
                            reportResult("AccessAppInfoAction", "DisableAccessAllInfo", requestInfo, "invalid", "Failed to DisableAccessAllInfo");
                            this.resultCode = STATUS_FAILED;
                        }
                    }
                    break;
                case 13:
                    // Without a bound app manager service, the action fails before packageName is
                    // read, so the value stays set for later actions.
                    if (MxAppMngrCSPService.appManagerService == null) {
                        reportResult("ForceAppStop",packageName, requestInfo, "exception", "Binding Error");
                        this.resultCode = STATUS_FAILED;
                        break;
                    }
                    if(packageName != null) {
                        String[] packagelist = packageName.split(",");
                        for(String eachPackage:packagelist) {
                            if (!eachPackage.trim().isEmpty()) {
                                // forceAppStop returns no status, so this branch never reports a
                                // failure for an individual package.
                                MxAppMngrCSPService.appManagerService.forceAppStop(eachPackage.trim());
                            }
                        }
                        packageName = null;
                    } else{
                        reportResult("ForceStopPackage", "PackageName", requestInfo, "invalid", "The force stop package name is null");
                        this.resultCode = STATUS_FAILED;
                    }
                    break;
                case 14:
                    if (MxAppMngrCSPService.appManagerService== null) {
                        reportResult("CloseSettingsActivity", "CloseSettingsActivity", requestInfo, "exception", "Binding Error");
                        this.resultCode = STATUS_FAILED;
                        break;
                    }
                    MxAppMngrCSPService.appManagerService.closeSettingsActivities();
                    break;
                case 15:
                // appName is never cleared by this action, so it stays set for later launches
                // until APPLICATIONNAME is sent again.
                if(appName != null )
                {
                	// find package for specified app name
                	// if it is installed then call launcher to start it
                    final PackageManager pm = context.getPackageManager();
                    boolean launchApp = false;
                    // Compares each installed package's display label to appName, ignoring case,
                    // and stops at the first match. launchApp ends true only when at least one
                    // package was scanned and none matched, which raises the not-present error.
                    for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
                        if (packageInfo.applicationInfo.loadLabel(pm).toString()
                                .equalsIgnoreCase(appName)) {
                            // getLaunchIntentForPackage gives null for a package with no launcher
                            // entry point. That fails the action without trying other packages
                            // whose labels might also match.
                            Intent intentToResolve = pm.getLaunchIntentForPackage(packageInfo.packageName);
                            if (intentToResolve == null) {
                                reportResult("Action", "LaunchApplication", requestInfo, "unknown", "Application has no launcher activity");
                                this.resultCode = STATUS_FAILED;
                            } else {
                                // A service context starts an activity only in a new task.
                                intentToResolve.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intentToResolve);
                            }
                            // Any match, launched or not, clears the flag so the not-present error
                            // does not overwrite the no-launcher error.
                            launchApp = false;
                            break;
                        }
                        launchApp = true;
                    }

                    if(launchApp)
                    {
                        reportResult("Action", "LaunchApplication", requestInfo, "unknown", "Application name is not present in device");
                        this.resultCode = STATUS_FAILED;
                    }
                }
                else {
                    reportResult("Action","LaunchApp", requestInfo,"invalid", "Application Name is null, please provide application name");
                    this.resultCode = STATUS_FAILED;
                }

                // The LaunchApplication branch falls into this default, which only breaks.
                default:
                    break;
            }
        }

        // The early returns above empty the queue as well.
        this.pendingActions.clear();
        return resultCode;
    }

    /**
     * Looks up the upper-cased query name among the registered query names. With only VERSION
     * registered, index 0 is the only reachable case and sets resultMessage to this app's
     * versionName. Unknown names report unsupported with STATUS_ERROR.
     */
    @Override
    public int getQueryParam(String paramType, RequestInfo requestInfo) throws PackageManager.NameNotFoundException {

        resultCode = STATUS_SUCCESS;
        resultMessage = "ERR_SUCCESS";
    
        if(getParamNames.contains(paramType.toUpperCase())) {
            switch (getParamNames.indexOf(paramType.toUpperCase())) {

                case 0 :
                    // Reads this app's own package info; NameNotFoundException propagates to the
                    // caller.
                    String appversion = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 0).versionName;
                    resultMessage = appversion;
                    resultCode = STATUS_SUCCESS;
                    break;
                default:
                    reportResult(paramType, paramType, requestInfo, "invalid", "Wrong value of param - query");
                    resultCode = STATUS_ERROR;
                    break;
            }
        } else {
            reportResult(paramType, paramType, requestInfo, "unsupported", "Param query is not supported");
            resultCode = STATUS_ERROR;
        }
        return resultCode;
    }

    /**
     * Validates one parameter and either stores its value in a static field or queues an action
     * code for executePendingActions; nothing changes on the device here. A null or empty value
     * fails with STATUS_ERROR, and an unknown action value fails with STATUS_FAILED.
     */
    @Override
    public int setParam(String paramType, String paramValue, RequestInfo requestInfo) {
        resultCode = STATUS_SUCCESS;
        resultMessage = "ERR_SUCCESS";
        if(setParamNames.contains(paramType.toUpperCase())) {
            if(paramValue != null && !paramValue.isEmpty()) {
                // The index is the name's position in paramNames: 0 ACTION, 1 APK, 2 PACKAGE, 3
                // CLASS, 4 PROTECTEDLISTACTION, 5 PROTECTEDLISTPACKAGE, 6 ACCESSAPPINFOACTION, 7
                // VERSION, 8 APPLICATIONNAME.
                switch (setParamNames.indexOf(paramType.toUpperCase())) {
                    case 0:
                        // Accepts either the action name, ignoring case, or its external number.
                        // The number does not always equal the internal code: "8" queues 15
                        // (LaunchApplication), "9" queues 13 and "10" queues 14.
                        if (paramValue.equalsIgnoreCase("DoNothing") || paramValue.equals("0")) {
                            pendingActions.add(0);
                        } else if (paramValue.equalsIgnoreCase("Install") || paramValue.equalsIgnoreCase
                                ("1")) {
                            pendingActions.add(1);
                        } else if (paramValue.equalsIgnoreCase("Uninstall") || paramValue.equalsIgnoreCase
                                ("2")) {
                            pendingActions.add(2);
                        } else if (paramValue.equalsIgnoreCase("Upgrade") || paramValue.equalsIgnoreCase
                                ("3")) {
                            pendingActions.add(3);
                        } else if (paramValue.equalsIgnoreCase("SetDefaultLauncher") || paramValue
                                .equalsIgnoreCase("4")) {
                            pendingActions.add(4);
                        } else if (paramValue.equalsIgnoreCase("EnableApplication") || paramValue.equalsIgnoreCase
                                ("5")) {
                            pendingActions.add(5);
                        } else if (paramValue.equalsIgnoreCase("DisableApplication") || paramValue
                                .equalsIgnoreCase("6")) {
                            pendingActions.add(6);
                        } else if (paramValue.equalsIgnoreCase("ClearRecentApps") ||paramValue
                                .equalsIgnoreCase("7")) {
                            pendingActions.add(7);
                        } else if (paramValue.equalsIgnoreCase("LaunchApplication") ||paramValue
                                .equalsIgnoreCase("8")) {
                            pendingActions.add(15);
                        } else if (paramValue.equalsIgnoreCase("ForceAppStop") || paramValue
                                .equalsIgnoreCase("9")) {
                            pendingActions.add(13);
                        } else if (paramValue.equalsIgnoreCase("CloseSettingsActivity") || paramValue.equalsIgnoreCase
                                ("10")) {
                            pendingActions.add(14);
                        } else
                        {
                            reportResult(paramType, paramValue, requestInfo, "unsupported", "unsupported");
                            resultCode = STATUS_FAILED;
                        }
                    break;
                    // VERSION and CLASS are accepted and ignored.
                    case 7 : 
                    case 3 : break;
                    case 1:
                        // Stored without checking that the file exists; Install and Upgrade check
                        // that when they run.
                        apkPath = paramValue;
                        break;
                    case 2:
                        packageName = paramValue;
                        break;
                    case 5 :
                        protectedPackages = paramValue;
                        break;
                    case 4 :
                        // Protected-list actions use the external numbers 8 to 10, which equal
                        // their internal codes.
                        if (paramValue.equalsIgnoreCase("DoNothing") || paramValue.equals("0")) {
                            pendingActions.add(0);
                        } else if (paramValue.equalsIgnoreCase("AddAppToProtectedList") || paramValue.equalsIgnoreCase
                                ("8")) {
                            pendingActions.add(8);
                        } else if (paramValue.equalsIgnoreCase("RemoveAppFromProtectedList") || paramValue
                                .equalsIgnoreCase
                                        ("9")) {
                            pendingActions.add(9);
                        } else if (paramValue.equalsIgnoreCase("ClearProtectedList") || paramValue.equalsIgnoreCase
                                ("10")) {
                            pendingActions.add(10);
                        } else
                        {
                            reportResult(paramType, paramValue, requestInfo, "unsupported", "unsupported");
                            resultCode = STATUS_FAILED;
                        }
                        break;
                    case 8 :
                        appName = paramValue;
                        break;
                    case 6:
                        // App-info actions are available only on KitKat or later; on older builds
                        // every value is unsupported.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if (paramValue.equalsIgnoreCase("DoNothing") || paramValue.equals("0")) {
                                pendingActions.add(0);
                            } else if (paramValue.equalsIgnoreCase("EnableAccessAllInfo") || paramValue
                                    .equalsIgnoreCase("11")) {
                                pendingActions.add(11);
                            } else if (paramValue.equalsIgnoreCase("DisableAccessAllInfo") || paramValue
                                    .equalsIgnoreCase("12")) {
                                pendingActions.add(12);
                            } else {
                                reportResult(paramType, paramValue, requestInfo, "unsupported", "unsupported");
                                resultCode = STATUS_FAILED;
                            }
                        }
                        else {
                            reportResult(paramType, paramValue, requestInfo, "unsupported", "unsupported");
                            resultCode = STATUS_FAILED;
                        }
                        break;
                    default:
                        // Reached by APK-DETAIL and PACKAGE-DETAIL, which have no case of their
                        // own.
                        reportResult(paramType, paramValue, requestInfo, "unknown", "unknown");
                        resultCode = STATUS_ERROR;
                }
            } else {
                reportResult(paramType, paramValue, requestInfo, "missing", "Param value is null");
                resultCode = STATUS_ERROR;
            }
        } else {
            reportResult(paramType, paramValue, requestInfo, "unsupported", "Param type is not supported");
            resultCode = STATUS_ERROR;
        }
        return resultCode;
    }
}
