/*
 * Turns AppMgr parameters into queued application-management work and then runs that work.
 * handleParameter checks each name/value pair. Action values become operation codes in
 * operationList, and other values such as the APK path, package list, application name,
 * protected-list packages and battery-optimization lists go into static fields.
 * commitOperationMode then runs the queued codes in order, reading and mostly clearing those
 * static fields, and reports the first failure detail through lastError via updateErrorMsg.
 * handleQuery answers VERSION and REMOVEPACKAGENAMES through lastError, so parameters must be
 * handled before commit for an operation to find its inputs.
 */
package com.symbol.mxmf.csp.appmgr;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.symbol.xml.XmlDocument;
import com.symbol.xml.XmlParser;
import com.symbol.osx.multiuser.IMultiUserManager;
import com.symbol.osx.mxaddonservice.IMxAddonServiceManager;
import com.symbol.osx.proxyframework.IAppInstallerService;
import com.symbol.osx.proxyframework.IHomeScreenDefaultService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class parses the received nameStr, valueStr and implements application
 * package manager functionality such as install, uninstall, upgrade, enable and
 * disable
 *
 */
public class AppMgrCharacteristic extends Characteristic {

	/**
	 * Internal operation codes stored in operationList. They are not the numbers a caller sends:
	 * an ACTION value of "8" queues LAUNCHAPP (15), and "11" queues BATTERYOPTIMIZATION (16).
	 */
	private static final int ADDTOPROTECTEDLIST 	= 8;
	public static final String APP_MANAGER_TLC 		= "AppMgr";
	private static final int BATTERYOPTIMIZATION = 16;
	private static final int CLEARPROTECTEDLIST 	= 10;
	private static final int CLEARRECENTAPPLIST 	= 7;
	private static final int CLOSESETTINGSACTIVITY = 14;
	private static final boolean DEBUG 				= false;
	private static final int DISABLEACCESSTOAPPINFO = 12;
	private static final int DISABLEAPPLICATION 	= 6;
	private static final int DONOTHING 				= 0;
	private static final int ENABLEACCESSTOAPPINFO 	= 11;
	private static final int ENABLEAPPLICATION 		= 5;
	private static final int FORCEAPPSTOP = 13;
	private static final int INSTALL 				= 1;
	private static final int LAUNCHAPP = 15;
	public static final String PACKAGE_DETAILS_TLC 	= "PackageDetails";
	public static final String PROTECTED_LIST_DETAILS_TLC 	= "ProtectedListDetails";
	private static final int REMOVEFROMPROTECTEDLIST = 9;
	private static final int SETDEFAULTLAUNCHER 		= 4;
	/**
	 * Result codes returned by the handlers. ERROR is used for rejected input and EXCEPTION for a
	 * failed or unsupported operation.
	 */
	public static int SUCCESS 						= 0;
	private static final int UNINSTALL 				= 2;
	private static final int UPGRADE 				= 3;
	public static int ERROR                        	= -1;
	public static int EXCEPTION                    	= 1;
	/**
	 * These inputs are static, so every instance shares them. A value set by handleParameter on
	 * one call is read by a later commitOperationMode call.
	 */
	public static String apkName;
	public static String appName;
	public static String packageName;
	/**
	 * Static service handles that each new instance overwrites in its constructor; the commit
	 * branches call through them.
	 */
	private static IAppInstallerService mAppInstaller;
	private static IHomeScreenDefaultService mDefaultHomeScreen;
	private static IMultiUserManager mMultiUserManager;
	private static IMxAddonServiceManager mMxAddOnService;
	public static String prtListPkg;
	public static String addBatOptList;
	public static String removeBatOptList;

	/**
	 * Result of the latest handler or commit call. Each public entry point resets it to SUCCESS
	 * first.
	 */
	private int returnVal 							= SUCCESS;
	private ActivityManager mActivityManager 		= null;
	private Context context;
	/**
	 * Operations queued by handleParameter, in arrival order. commitOperationMode empties it after
	 * a full run.
	 */
	private List<Integer> operationList;
	/**
	 * The positions in this array line up with the case numbers in handleParameter's switch: 0
	 * ACTION, 1 APK, 2 PACKAGE, 4 PROTECTEDLISTACTION, 5 PROTECTEDLISTPACKAGE, 6
	 * ACCESSAPPINFOACTION, 8 APPLICATIONNAME, 12 ADDPACKAGENAMES, 13 REMOVEPACKAGENAMES.
	 */
	private String[] validParmNames 				={"ACTION", "APK", "PACKAGE", "CLASS", "PROTECTEDLISTACTION", "PROTECTEDLISTPACKAGE", 
														"ACCESSAPPINFOACTION", "VERSION", "APPLICATIONNAME", "APK-DETAIL", "PACKAGE-DETAIL",
														"ProtectedListPackage-DETAIL", "ADDPACKAGENAMES", "REMOVEPACKAGENAMES"};
	
	/**
	 * Position 0 answers with this app's version name, and position 1 answers with the power save
	 * white list.
	 */
	private String[] validQueryNames            	={"VERSION", "REMOVEPACKAGENAMES"};
	
	/**
	 * Counts clear-recent-apps passes. clearApps does nothing once it reaches 2, and nothing here
	 * resets it.
	 */
	int clearappsLoopcounter                        =0; 
	
	/**
	 * constructor for AppMgrCharacteristic
	 * 
	 * @param context
	 */
	public AppMgrCharacteristic(Context context, IAppInstallerService aiser, 
												IHomeScreenDefaultService dhs,
												IMultiUserManager mum,
												IMxAddonServiceManager mas) {
		
		// The name lists are registered before any parameter arrives, because handleParameter and
		// handleQuery look names up in them.
		initializeParameterNames(validParmNames); 
		initializeQueryNames(validQueryNames);
		
		this.context = context;
		mAppInstaller = aiser;
		mDefaultHomeScreen = dhs;
		mMultiUserManager = mum;
		mMxAddOnService = mas;
		operationList = new ArrayList<>();
		// Kept for clearApps, which reads the recent task list through it.
		mActivityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * This method puts the specified applications under battery optimization
	 * by removing them from the power save white list.
	 * 
	 * @return boolean value indicates TRUE if any application was handled
	 *         successfully else FALSE
	 */
    private boolean addPowerSaveWhiteList() {
        // Returns true if at least one package call reported success. For "a, b", "b" is trimmed
        // before the call, and a true from either one makes the result true.
        boolean isAdded = false;
        String[] packageNames = addBatOptList.split(",");
        try {
            for (String whitelistPackage : packageNames) {
                whitelistPackage = whitelistPackage.trim();
                // Removing a package from the power save white list is what places it under
                // battery optimization.
                if (MxAppMngrCSPService.mSettingsService.removepowerSaveWhitelist(whitelistPackage)) {
                    isAdded = true;
                }
            }
        } catch (Exception exceptionObj) {
			// Any exception makes the whole result false, even if earlier packages already
			// succeeded.
			exceptionObj.printStackTrace();//It should be at least logged
			isAdded = false;
        }
        //Once added delete the set values     
        addBatOptList = "";   
        // By this point addBatOptList has been reset to "" whatever the outcome, so a failure
        // message built from it afterwards carries an empty value.
        return isAdded;
    }

	/**
	 * clears the applications from memory
	 * 
	 * @throws RemoteException
	 */

	private void clearApps() throws RemoteException {
		// Caps the work at two passes. On the newer path, the recursive call at the end runs the
		// second pass, and the counter then stops a third.
		if(clearappsLoopcounter<2){
			// Packages in this list are kept in the recent list. A null list means every package
			// except the launcher is cleared.
			List<String> protectList =  mMultiUserManager. getProtectedProcesses(3);

			// getOsxVersion returns 0 when version reporting is unavailable, so that case takes
			// the ActivityManagerHelper path.
			if(getOsxVersion()>= 5.0){
				// Fetches every recent task the system will return, skipping unavailable ones, so
				// one pass covers the whole list.
				List<ActivityManager.RecentTaskInfo> recentTasks = mActivityManager.getRecentTasks(Integer.MAX_VALUE,ActivityManager.RECENT_IGNORE_UNAVAILABLE);
				for (int i = 0; i < recentTasks.size(); i++) {
					String recentPackage = recentTasks.get(i).baseIntent.getComponent().getPackageName();
					// Launcher packages are never cleared. The match is a lowercase substring
					// test, so any package containing "com.android.launcher" is skipped.
					if (!recentPackage.toLowerCase().contains("com.android.launcher")) {
						if(protectList == null) { 
							MxAppMngrCSPService.mSettingsService.clearRecentApp(recentPackage);
						}
						else{
							if(!protectList.contains(recentPackage)){
								MxAppMngrCSPService.mSettingsService.clearRecentApp(recentPackage);
							}
						}
					}
				}
				clearappsLoopcounter++;
				clearApps();
			}else{
				// The older path does its clearing in one helper call, so setting the counter to 2
				// blocks further passes.
				clearappsLoopcounter= 2;
				new ActivityManagerHelper(context).clearRecentTasks( protectList);
			}
		}
	}

	private float getOsxVersion() throws RemoteException {
		// Stays 0 when the reporting service is missing, which makes every version check (5.0,
		// 6.5) fail.
		float osxVer = 0; 
		if (MxAppMngrCSPService.sSystemInformationReporting != null) {
			String osxVersion = MxAppMngrCSPService.sSystemInformationReporting
					.getMXVersionInfo();
			// Takes the third "_"-separated piece and parses its first three characters. A third
			// piece of "6.5.12" gives substring "6.5" and returns 6.5.
			String[] versionArr = osxVersion.split("_");
			osxVersion = versionArr[2];
			osxVer= Float.parseFloat(osxVersion.substring(0,3));
		}
		return osxVer;
	}

	/**
	 * This method returns applications which were added to the power save
	 * white list.
	 * 
	 * @return whitelist applications added to the power save white list
	 */
	private String getpowerSaveWhiteList() throws RemoteException {
		// Joins the list with commas and no trailing comma, so ["a","b","c"] becomes "a,b,c". An
		// empty list gives "".
		String whiteList = "";
		List<String> powerSaveWhiteList = MxAppMngrCSPService.mSettingsService
				.getpowerSaveWhitelist();

		// The loop adds every entry but the last with a comma, and the last entry is appended on
		// its own below.
		if (powerSaveWhiteList.size() > 0) {
			for (int j = 0; j < powerSaveWhiteList.size() - 1; j++) {
				whiteList += powerSaveWhiteList.get(j)
						+ ",";
			}
			whiteList += powerSaveWhiteList.get(powerSaveWhiteList.size() - 1);
		}
		return whiteList;
	}

    /**
     * This method removes the specified applications from battery optimization
     * by adding them to the power save white list.
     * 
     * @return boolean value indicates TRUE if any application was handled
     *         successfully else FALSE
     */
    private boolean removePowerSaveWhiteList() {
        // Returns true if any package call reported success. Adding a package to the power save
        // white list takes it out of battery optimization.
        boolean isRemoved = false;
        String[] packageNames = removeBatOptList.split(",");
        try {
            for (String removePackage : packageNames) {
                removePackage = removePackage.trim();
                // Each name is trimmed first, so "a, b" sends "a" and "b".
                if (MxAppMngrCSPService.mSettingsService.addpowerSaveWhitelist(removePackage)) {
                    isRemoved = true;
                }
            }
        } catch (Exception exceptionObj) {
			exceptionObj.printStackTrace();//It should be at least logged
			isRemoved = false;
        }
        //Once removed delete the set values     
        removeBatOptList = "";
        // removeBatOptList was reset to "" just above, whether or not the calls succeeded.
        return isRemoved;
    }

	/**
	 * Update the error msg whenever returnVal is not equal to SUCCESS
	 * 
	 * @param nameStr
	 * @param valueStr
	 * @param doc
	 * @param errVal
	 * @param desc
	 */
	private void updateErrorMsg(String nameStr, String valueStr,
			XmlDocument doc, String errVal, String desc) {
		// The error node and message are built into lastError, which is how callers read the
		// failure detail. Each call replaces the previous message.
		lastError = XmlParser.buildErrorMessage(
				XmlParser.createErrorNode(doc, APP_MANAGER_TLC, errVal),
				APP_MANAGER_TLC, nameStr, valueStr, desc);
	}

	/**
	 * This method performs the specified action on application
	 * 
	 * @return 0 - on success 1 - on failure
	 */
	public int commitOperationMode(XmlDocument doc) throws RemoteException {
		// Queued operations run in the order they were queued. A failing branch sets EXCEPTION and
		// the loop goes on, unless that branch returns at once.
		returnVal = SUCCESS;
		for (int operationListIndex : operationList) {
			switch (operationListIndex) {
			case DONOTHING:
				break;
			case INSTALL:
				// Install needs a prior APK parameter. apkName is cleared only after an install
				// attempt, so a missing file leaves it set.
				if (apkName != null) {
					File file = new File(apkName);
					if (file.exists()) {
						// Verification is turned off for the install only, then set back.
						int verifierEnabled = Settings.Global.getInt(context.getContentResolver(),
								"package_verifier_enable", 1);
						// Both verifier settings are read with a default of 1 before being set to
						// 0, so they can be restored afterwards.
						int verifyAdbInstalls = Settings.Global.getInt(context.getContentResolver(),
								"verifier_verify_adb_installs", 1);
						Settings.Global.putInt(context.getContentResolver(),
								"package_verifier_enable", 0);
						Settings.Global.putInt(context.getContentResolver(),
								"verifier_verify_adb_installs", 0);
						ApplicationInstaller appInstaller = new ApplicationInstaller(
								mAppInstaller);
						boolean installed;
						try {
							// The finally block restores both saved verifier values even if
							// installAPackage throws.
							installed = appInstaller.installAPackage(apkName, 0);
						} finally {
							Settings.Global.putInt(context.getContentResolver(),
									"package_verifier_enable", verifierEnabled);
							Settings.Global.putInt(context.getContentResolver(),
									"verifier_verify_adb_installs", verifyAdbInstalls);
						}
						if (!installed) {
							updateErrorMsg("Action", "Install", doc,
									"exception", "error in installing apk");
							returnVal = EXCEPTION;
						}
						apkName = null;
					} else {
						updateErrorMsg("Action", "Install", doc, "missing",
								"apk doesnot exist in the path");
						returnVal = EXCEPTION;
					}
				} else {
					updateErrorMsg("Action", "Install", doc, "missing",
							"apk name is missing");
					returnVal = EXCEPTION;
				}
				break;
			case UNINSTALL:
				if (packageName != null) {
					// The package must be installed before removal is attempted. Names are matched
					// without regard to case against the installed package list.
					boolean pkgNameNotFound = true;
					ApplicationRemover appRemover = new ApplicationRemover(
							mAppInstaller);
					List<PackageInfo> list = this.context.getPackageManager()
							.getInstalledPackages(0);
					for (PackageInfo pckInfo : list) {
						if (pckInfo.packageName.equalsIgnoreCase(packageName)) {
							pkgNameNotFound = false;
							break;
						} else {
							pkgNameNotFound = true;
						}
					}
					// A missing package gives "unknown". A failed removal gives "exception".
					if (pkgNameNotFound == true) {
						updateErrorMsg("Action", "Uninstall", doc, "unknown",
								"Package does not exist");
						returnVal = EXCEPTION;
					} else if (!appRemover.removeAPackage(packageName)) {
						updateErrorMsg("Action", "Uninstall", doc, "exception",
								"Error in uninstalling apk");
						Log.d("AppManager",
								"Error in uninstalling apk exception");
						returnVal = EXCEPTION;
					}
					// packageName is cleared whether removal succeeded or not, so a later
					// operation cannot reuse it.
					packageName = null;
				} else {
					updateErrorMsg("Action", "Uninstall", doc, "missing",
							"package name is missing");
					returnVal = EXCEPTION;
				}
				break;
			case UPGRADE:
				if (apkName != null) {
					File file = new File(apkName);
					if (file.exists()) {
						// Verification is turned off for the install only, then set back.
						int verifierEnabled = Settings.Global.getInt(context.getContentResolver(),
								"package_verifier_enable", 1);
						int verifyAdbInstalls = Settings.Global.getInt(context.getContentResolver(),
								"verifier_verify_adb_installs", 1);
						Settings.Global.putInt(context.getContentResolver(),
								"package_verifier_enable", 0);
						Settings.Global.putInt(context.getContentResolver(),
								"verifier_verify_adb_installs", 0);
						ApplicationInstaller appInstaller = new ApplicationInstaller(
								mAppInstaller);
						boolean installed;
						try {
							// Same flow as INSTALL; only the second argument to installAPackage
							// differs.
							installed = appInstaller.installAPackage(apkName, 2);
						} finally {
							Settings.Global.putInt(context.getContentResolver(),
									"package_verifier_enable", verifierEnabled);
							Settings.Global.putInt(context.getContentResolver(),
									"verifier_verify_adb_installs", verifyAdbInstalls);
						}
						if (!installed) {
							updateErrorMsg("Action", "Upgrade", doc,
									"exception", "error in upgrade");
							returnVal = EXCEPTION;
						}
						apkName = null;
					} else {
						updateErrorMsg("Action", "Upgrade", doc, "missing",
								"apk doesnot exist in the path");
						returnVal = EXCEPTION;
					}
				} else {
					updateErrorMsg("Action", "Upgrade", doc, "missing",
							"apk name is missing");
					returnVal = EXCEPTION;
				}
				break;
			case SETDEFAULTLAUNCHER:
				if (packageName != null) {
					int result = mDefaultHomeScreen
							.setDefaultHomeScreen(packageName);
					// Results 0 and 1 count as success. -1 and -2 map to the messages below, and
					// any other value is reported as unknown.
					switch (result) {
					case 0:
					case 1: {
						break;
					}
					case -1: {
						updateErrorMsg("Action", "SetDefaultLauncher", doc,
								"exception", "failed to set the default launcher");
						returnVal = EXCEPTION;
						break;
					}
					case -2: {
						updateErrorMsg("Action", "SetDefaultLauncher", doc,
								"missing", "package name missing");
						returnVal = EXCEPTION;
						break;
					}
					default: {
						updateErrorMsg("Action", "SetDefaultLauncher", doc,
								"unknown", "unknown");
						returnVal = EXCEPTION;
						break;
					}
					}
					packageName = null;
				} else {
					updateErrorMsg("Action", "SetDefaultLauncher", doc,
							"missing", "Pacakage name missing");
					returnVal = EXCEPTION;
				}
				break;
			case ENABLEAPPLICATION:
				if (packageName != null) {
					// packageName may list several packages separated by commas. Blank entries
					// such as the gap in "a,,b" are skipped.
					String[] packageNames = packageName.split(",");
					for (String pkgName : packageNames) {
						if (!pkgName.trim().isEmpty()) {
							context.getPackageManager()
									.setApplicationEnabledSetting(
											pkgName.trim(),
											PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
											PackageManager.DONT_KILL_APP);
							// Records the package as no longer disabled through DisabledApps once
							// the enable request has been made.
							DisabledApps disableApps = new DisabledApps(context);
							disableApps.removeDisabledApp(pkgName.trim());
							// The state is read back to confirm the change. Anything other than
							// ENABLED counts as failure.
							int status = context.getPackageManager()
									.getApplicationEnabledSetting(
											pkgName.trim());
							if (status != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
								updateErrorMsg("Action", "EnableApplication",
										doc, "exception",
										"Error in enable the package - "
												+ pkgName.trim());
								returnVal = EXCEPTION;
								// Returns at once, so later packages and later queued operations
								// are not run, and operationList is not cleared on this path.
								return returnVal;
							}
						}
					}
					packageName = null;
				} else {
					updateErrorMsg("Action", "EnableApplication", doc,
							"missing", "Pacakage name missing");
					returnVal = EXCEPTION;
				}
				break;
			case DISABLEAPPLICATION:
				if (packageName != null) {
					String[] packageNames = packageName.split(",");
					for (String pkgName : packageNames) {
						if (!pkgName.trim().isEmpty()) {
							Log.i(APP_MANAGER_TLC, "+Disable Application");
							context.getPackageManager()
									.setApplicationEnabledSetting(
											pkgName.trim(),
											PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER,
											PackageManager.DONT_KILL_APP);
							DisabledApps disableApps = new DisabledApps(context);
							// Records the package as disabled. The read-back below then expects
							// DISABLED_USER.
							disableApps.addDisabledApp(pkgName.trim());
							int status = context.getPackageManager()
									.getApplicationEnabledSetting(
											pkgName.trim());
							if (status != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
								updateErrorMsg("Action", "DisableApplication",
										doc, "exception",
										"Error in disable the package - "
												+ pkgName.trim());
								returnVal = EXCEPTION;
								return returnVal;
							}
						}
					}
					packageName = null;
				} else {
					updateErrorMsg("Action", "DisableApplication", doc,
							"missing", "Pacakage name missing");
					returnVal = EXCEPTION;
				}
				break;
			case CLEARRECENTAPPLIST:
					// clearApps handles its own pass limit and protected-list filtering.
					clearApps();
				break;
			case LAUNCHAPP:
				if (appName != null) {
					PackageManager pm = context.getPackageManager();
					// Starts as false and becomes true on each label mismatch. A match breaks the
					// loop with it false, so the "not present" error appears only when no label
					// matched.
					boolean pkgNameNotFound = false;
					List<PackageInfo> list = pm.getInstalledPackages(0);
					for (PackageInfo pckInfo : list) {
						String applicationName = pckInfo.applicationInfo
								.loadLabel(pm).toString();
						// Matches on the visible application label, not the package name, and
						// ignores case.
						if (applicationName.equalsIgnoreCase(appName)) {
							pkgNameNotFound = false;
							Intent i = pm.getLaunchIntentForPackage(pckInfo.packageName);
							// A match whose package has no launch intent records its own error.
							// The break leaves pkgNameNotFound false, so the "not present" error
							// is not added on top.
							if (i == null) {
								updateErrorMsg("Action", "LaunchApplication", doc, "unknown",
										"Application has no launcher activity");
								returnVal = EXCEPTION;
								break;
							}
							// A service context starts an activity only in a new task.
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
							break;
						} else {
							pkgNameNotFound = true;
						}
					}
					if (pkgNameNotFound) {
						updateErrorMsg("Action", "LaunchApplication", doc, "unknown",
								"Application name is not present in device");
						returnVal = EXCEPTION;
					}
				}else {
					updateErrorMsg("Action", "LaunchApp", doc, "invalid",
							"Application Name is null, please provide application name");
					returnVal = EXCEPTION;
				}
				break;
			case ADDTOPROTECTEDLIST:
				if (prtListPkg != null) {
					// Packages already in the protected list are skipped. The others are added one
					// at a time, and the first failure returns immediately.
					List<String> clearAppList = mMultiUserManager
							.getProtectedProcesses(3);
					String[] packageNames = prtListPkg.split(",");
					for (String pckgName : packageNames) {
						if (!clearAppList.contains(pckgName.trim())) {
							boolean listAdded = mMultiUserManager
									.addProtectedProcess(pckgName.trim());
							if (!listAdded) {
								updateErrorMsg("ProtectedListAction",
										"AddAppToProtectedList", doc, "invalid",
										"Failed to add package name to protected list");
								returnVal = EXCEPTION;
								return returnVal;
							}
						}
					}
					prtListPkg = null;
				} else {
					updateErrorMsg("ProtectedListAction", "AddAppToProtectedList", doc, "missing",
							"Pacakage name missing");
					returnVal = EXCEPTION;
				}
				break;
			case REMOVEFROMPROTECTEDLIST:
				if (prtListPkg != null) {
					List<String> accessList = mMultiUserManager
							.getProtectedProcesses(2);
					String[] packageNames = prtListPkg.split(",");
					for (String pckgName : packageNames) {
						// Only packages currently in the list are removed. Names not in it are
						// ignored rather than reported.
						if (accessList.contains(pckgName.trim())) {
							boolean listRemoved = mMultiUserManager
									.removeProtectedProcess(pckgName.trim());
							if (!listRemoved) {
								updateErrorMsg("ProtectedListAction",
										"RemoveAppFromProtectedList", doc,
										"invalid",
										"Failed to remove package name from protected list");
								returnVal = EXCEPTION;
								return returnVal;
							}
						}
					}
					prtListPkg = null;
				} else {
					updateErrorMsg("ProtectedListAction", "RemoveAppFromProtectedList", doc, "missing",
							"Pacakage name missing");
					returnVal = EXCEPTION;
				}
				break;
			case CLEARPROTECTEDLIST:
				// Removes every package in the protected list. The break stops at the first failed
				// removal and leaves the rest in place.
				List<String> accessProtectedList = mMultiUserManager
				.getProtectedProcesses(2);
				for (String protectedPackage : accessProtectedList) {
					if (!mMultiUserManager.removeProtectedProcess(protectedPackage)) {
						updateErrorMsg("ProtectedListAction",
								"ClearProtectedList", doc,
								"invalid",
								"Failed to clear protected list");
						returnVal = EXCEPTION;
						break;
					}
				}
				break;
			case ENABLEACCESSTOAPPINFO:
				// A null add-on service means no binding, so the status is not read.
				if (mMxAddOnService == null) {
					updateErrorMsg("AccessAppInfoAction", "EnableAccessAllInfo", doc,
							"exception", "Binding Error");
					returnVal = EXCEPTION;
					break;
				}
				boolean appInfoStatus = mMxAddOnService.getAppInfoStatus();
				// blockAppInfo(false) is called only when getAppInfoStatus reports false. When it
				// already reports true, nothing is changed and the result stays a success.
				if (!appInfoStatus) {
					boolean isAllowed = mMxAddOnService.blockAppInfo(false);
					if (!isAllowed) {
						updateErrorMsg("AccessAppInfoAction", "EnableAccessAllInfo", doc,
								"invalid", "Failed to EnableAccessAllInfo");
						returnVal = EXCEPTION;
					}
				}
				break;

			case DISABLEACCESSTOAPPINFO:
				if (mMxAddOnService == null) {
					updateErrorMsg("AccessAppInfoAction", "DisableAccessAllInfo", doc,
							"exception", "Binding Error");
					returnVal = EXCEPTION;
					break;
				}
				boolean currentAppInfoStatus = mMxAddOnService.getAppInfoStatus();
				// The reverse check: blockAppInfo(true) is called only when the status reports
				// true.
				if (currentAppInfoStatus) {
					boolean isDisabled = mMxAddOnService.blockAppInfo(true);
					if (!isDisabled) {
						updateErrorMsg("AccessAppInfoAction", "DisableAccessAllInfo", doc,
								"invalid", "Failed to DisableAccessAllInfo");
						returnVal = EXCEPTION;
					}
				}
				break;
				
			case FORCEAPPSTOP:
		        // Checked before packageName is used. A missing settings service is reported as a
		        // binding error.
		        if (MxAppMngrCSPService.mSettingsService == null) {
                    updateErrorMsg("ForceAppStop",
                            packageName, doc,
                            "exception",
                            "Binding Error");
		           returnVal = EXCEPTION;
		           break;
		        }
		        if (packageName != null) {
		            // Stops each non-blank, trimmed package in the comma-separated list. The
		            // forceAppStop result is not checked.
		            String[] pkgNames = packageName.split(",");
                    for (String pkgName : pkgNames) {
                        if (!pkgName.trim().isEmpty()) {
		            MxAppMngrCSPService.mSettingsService.forceAppStop(pkgName.trim());
		        }
                    }
		        }
		        else {
		            updateErrorMsg("ForceStopPackage",
		                    "PackageName", doc,
		                    "invalid",
		                    "The force stop package name is null");
		            returnVal = EXCEPTION;
		            break;
		        }
		        break;
				
			case CLOSESETTINGSACTIVITY:
				// Closing Settings activities has no inputs, so the service binding is the only
				// precondition.
				if (MxAppMngrCSPService.mSettingsService == null) {
					updateErrorMsg("CloseSettingsActivity",
							"CloseSettingsActivity", doc, "exception",
							"Binding Error");
					returnVal = EXCEPTION;
					break;
				}
				MxAppMngrCSPService.mSettingsService.closeSettingsActivities();
				break;
			case BATTERYOPTIMIZATION:
				if (MxAppMngrCSPService.mSettingsService == null) {
					updateErrorMsg("CloseSettingsActivity",
							"CloseSettingsActivity", doc, "exception",
							"Binding Error");
					returnVal = EXCEPTION;
					break;
				}

				// At least one list must be non-empty. With both empty or null, the operation
				// returns ERROR rather than EXCEPTION.
				if ((addBatOptList != null && !addBatOptList.isEmpty())
						|| (removeBatOptList != null && !removeBatOptList
								.isEmpty())) {
					// The add list is processed before the remove list. Each helper empties its
					// list, and a failure returns without processing the other list.
					if ((addBatOptList != null)
							&& (!addBatOptList.isEmpty())) {
						boolean status = addPowerSaveWhiteList();

						if (status) {
							// Assigning SUCCESS here also replaces an EXCEPTION left by an earlier
							// queued operation in this run.
							returnVal = SUCCESS;
						} else {
							updateErrorMsg("AddPackageNames",
									addBatOptList, doc,
									"exception",
									"Error in adding applications to Battery Optimization");
							returnVal = EXCEPTION;
							return returnVal;
						}
					}

					if ((removeBatOptList != null)
							&& (!removeBatOptList.isEmpty())) {
						boolean status = removePowerSaveWhiteList();
						if (status) {
							returnVal = SUCCESS;
						} else {
							updateErrorMsg(
									"RemovePackageNames",
									removeBatOptList, doc,
									"exception",
									"Error in removing applications from Battery Optimization");
							returnVal = EXCEPTION;
							return returnVal;
						}
					}
				} else {
					updateErrorMsg("Action",
							"Battery Optimization", doc,
							"missing", "Application names are missing");
					returnVal = ERROR;
					return returnVal;
				}

				break;
			default:
				// Do Nothing
			}
		}
		// Reached only when no branch returned early. The queue is emptied so the next commit
		// starts fresh.
		operationList.clear();
		return returnVal;
	}

	/**
	 * Handle the param operation on Characteristic
	 * 
	 * @param nameStr
	 * @param valueStr
	 * @param doc
	 * @return SUCCESS, ERROR or EXCEPTION
	 */
	@Override
	public int handleParameter(String nameStr, String valueStr, XmlDocument doc)
			throws RemoteException {
		// lastError is reset to "ERR_SUCCESS" so a stale message from an earlier call is not
		// reported.
		returnVal = SUCCESS;
		lastError = "ERR_SUCCESS";

		// The name is uppercased with an English locale so that matching does not depend on the
		// device locale. Unknown names are rejected before the value is checked.
		if (!validParmNamesList.contains(nameStr.toUpperCase(Locale.ENGLISH))) {
			updateErrorMsg(nameStr, valueStr, doc, "unsupported",
					"Param type is not supported");
			return ERROR;
		}

		// Empty or null values are rejected for every parameter name, including ones otherwise
		// ignored such as CLASS and VERSION.
		if ((null == valueStr) || valueStr.isEmpty()) {
			updateErrorMsg(nameStr, valueStr, doc, "missing",
					"Param value is null");
			return ERROR;
		}
		switch (validParmNamesList.indexOf(nameStr.toUpperCase(Locale.ENGLISH))) {
		case 0: {
			// Each action may be given by name (compared without case) or by its external number.
			// The numbers differ from the internal codes, so "8" queues LAUNCHAPP.
			if (valueStr.equalsIgnoreCase("DoNothing") || valueStr.equals("0"))
				operationList.add(DONOTHING);

			else if (valueStr.equalsIgnoreCase("Install")
					|| valueStr.equalsIgnoreCase("1"))
				operationList.add(INSTALL);

			else if (valueStr.equalsIgnoreCase("Uninstall")
					|| valueStr.equalsIgnoreCase("2"))
				operationList.add(UNINSTALL);

			else if (valueStr.equalsIgnoreCase("Upgrade")
					|| valueStr.equalsIgnoreCase("3"))
				operationList.add(UPGRADE);

			else if (valueStr.equalsIgnoreCase("SetDefaultLauncher")
					|| valueStr.equalsIgnoreCase("4"))
				operationList.add(SETDEFAULTLAUNCHER);

			else if (valueStr.equalsIgnoreCase("EnableApplication")
					|| valueStr.equalsIgnoreCase("5"))
				operationList.add(ENABLEAPPLICATION);

			else if (valueStr.equalsIgnoreCase("DisableApplication")
					|| valueStr.equalsIgnoreCase("6"))
				operationList.add(DISABLEAPPLICATION);

			else if (valueStr.equalsIgnoreCase("ClearRecentApps")
					|| valueStr.equalsIgnoreCase("7"))
				operationList.add(CLEARRECENTAPPLIST);

			else if (valueStr.equalsIgnoreCase("LaunchApplication")
					|| valueStr.equalsIgnoreCase("8"))
				operationList.add(LAUNCHAPP);
			
			else if (valueStr.equalsIgnoreCase("ForceAppStop")
					|| valueStr.equalsIgnoreCase("9"))
                operationList.add(FORCEAPPSTOP);
			
			else if (valueStr.equalsIgnoreCase("CloseSettingsActivity")
					|| valueStr.equalsIgnoreCase("10"))
				operationList.add(CLOSESETTINGSACTIVITY);

			else if ((getOsxVersion() >= 6.5)
					&& (valueStr.equalsIgnoreCase("BatteryOptimization") || valueStr
							.equalsIgnoreCase("11")))
				operationList.add(BATTERYOPTIMIZATION);
            else {
                // BatteryOptimization falls through to here when getOsxVersion is below 6.5. The
                // version is read only after every earlier action name has failed to match.
                updateErrorMsg(nameStr, valueStr, doc,
                        "unsupported",
                        "unsupported");
				returnVal = EXCEPTION;
            }
			break;
		}
		case 1: {
			// The path is only stored here. Whether the file exists is checked when INSTALL or
			// UPGRADE runs.
			apkName = valueStr;
			break;
		}
		case 2: {
			// May hold one package or a comma-separated list, depending on the action that later
			// reads it.
			packageName = valueStr;
			break;
		}
		// CLASS and VERSION pass validation but are ignored.
		case 3:
		case 7:
			break;
		case 4: {
			// Protected-list actions share operationList with ACTION, so they run in the same
			// commit in queued order.
			if (valueStr.equalsIgnoreCase("DoNothing") || valueStr.equals("0"))
				operationList.add(DONOTHING);

			else if (valueStr.equalsIgnoreCase("AddAppToProtectedList")
					|| valueStr.equalsIgnoreCase("8"))
				operationList.add(ADDTOPROTECTEDLIST);

			else if (valueStr.equalsIgnoreCase("RemoveAppFromProtectedList")
					|| valueStr.equalsIgnoreCase("9"))
				operationList.add(REMOVEFROMPROTECTEDLIST);

			else if (valueStr.equalsIgnoreCase("ClearProtectedList")
					|| valueStr.equalsIgnoreCase("10"))
				operationList.add(CLEARPROTECTEDLIST);

			else {
                updateErrorMsg(nameStr, valueStr, doc,
                        "unsupported",
                        "unsupported");
                returnVal = EXCEPTION;
            }
			break;
		}
		case 5: {
			// Comma-separated packages read by the add and remove protected-list operations.
			prtListPkg = valueStr;
			break;
		}
		case 6: {
			// App-info access actions are accepted only from API level KITKAT upward. Below that,
			// any value is unsupported.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (valueStr.equalsIgnoreCase("DoNothing")
						|| valueStr.equals("0"))
					operationList.add(DONOTHING);

				else if (valueStr.equalsIgnoreCase("EnableAccessAllInfo")
						|| valueStr.equalsIgnoreCase("11"))
					operationList.add(ENABLEACCESSTOAPPINFO);

				else if (valueStr.equalsIgnoreCase("DisableAccessAllInfo")
						|| valueStr.equalsIgnoreCase("12"))
					operationList.add(DISABLEACCESSTOAPPINFO);

				else {
                    updateErrorMsg(nameStr, valueStr, doc,
                            "unsupported",
                            "unsupported");
					returnVal = EXCEPTION;
				}
			} else {
                updateErrorMsg(nameStr, valueStr, doc, "unsupported",
                        "unsupported");
				returnVal = EXCEPTION;
            }
			break;
		}
		case 8: {
			// Matched later against installed application labels, not package names.
			appName = valueStr;
			break;
		}
		case 12:{
			// Comma-separated lists for the BatteryOptimization operation. Each is emptied after
			// it is processed.
			addBatOptList = valueStr;
			break;
		}
		case 13:{
			removeBatOptList = valueStr;
			break;
		}
		// Reached by valid names with no branch of their own, namely the three "-DETAIL" entries
		// at positions 9 to 11.
		default:
			updateErrorMsg(nameStr, valueStr, doc, "unknown", "unknown");
			returnVal = ERROR;
			break;
		}
		return returnVal;
	}

	/**
	 * This method returns value of specified query name
	 * 
	 * @param queryName
	 *            - "VERSION or RemovePackageNames from Battery Optimization",
	 *            where
	 * 
	 * VERSION indicates the version of package
	 * RemovePackageNames from Battery Optimization indicates the applications
	 * added to the power save white list.
	 */
	@Override
	public int handleQuery(String queryName, XmlDocument doc)
			throws PackageManager.NameNotFoundException {
		// Results are returned as text in lastError, so it is reset first.
		returnVal = SUCCESS;
		lastError = "ERR_SUCCESS";
        
        // Unsupported names are rejected before the switch, so the default case below is only a
        // fallback.
        if(!validQueryNamesList.contains(queryName.toUpperCase(Locale.ENGLISH))) {
            updateErrorMsg(queryName, queryName,
                    doc, "unsupported",
                    "Param query is not supported");
            return ERROR;
        }
        
		switch (validQueryNamesList.indexOf(queryName.toUpperCase(Locale.ENGLISH))) {
		case 0: {
			// Reports the version name of this app's own package, not of any package passed as a
			// parameter.
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			lastError = pi.versionName;
            returnVal = SUCCESS;
			break;
		}
		case 1: {
			try {
				// An empty white list gives "", which is reported as ERROR with an "invalid"
				// message instead of an empty result.
				lastError = getpowerSaveWhiteList();
				if ((lastError != null) && (!lastError.isEmpty())) {
					returnVal = SUCCESS;
				} else {
					updateErrorMsg(queryName, queryName, doc, "invalid",
							"No application added in PowerSaveWhiteList");
					returnVal = ERROR;
				}
			} catch (RemoteException exceptionObj) {
				exceptionObj.printStackTrace();//It should be at least logged
				updateErrorMsg(queryName, queryName, doc, "exception",
						"Error in getting PowerSaveWhiteList");
				returnVal = ERROR;
			}
			break;
		}
		// Reached only if the query list holds more names than the two cases handled above.
		default: {
            updateErrorMsg(queryName, queryName,
                    doc, "invalid",
                    "Wrong value of param - query");
			returnVal = ERROR;
			break;
		}
		}
		return returnVal;
	}

}
