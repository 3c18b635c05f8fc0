/*
 * Serves XML configuration requests for application management over a binder, accepting only
 * callers whose UID maps to the framework package named in MX_FRAMEWORK_PKG. A request either asks
 * for the current enable/disable state of all installed apps, answered as AppMgr XML built from
 * the package manager, or carries AppMgr parameters, which processXMLRequest handles recursively:
 * inner characteristics first, then parameters, commit and queries. Before handling, the service
 * binds six proxy services whose interfaces are held in static fields that the ServiceConnection
 * callbacks set and clear. The request thread polls and waits on sServiceMutex until they are
 * connected, and onUnbind releases them.
 */
package com.symbol.mxmf.csp.appmgr;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.symbol.xml.XmlDocument;
import com.symbol.xml.XmlParser;
import com.symbol.mxmf.MxFrameworkServiceStub;
import com.symbol.osx.multiuser.IMultiUserManager;
import com.symbol.osx.mxaddonservice.IMxAddonServiceManager;
import com.symbol.osx.proxyframework.IAppInstallerService;
import com.symbol.osx.proxyframework.IHomeScreenDefaultService;
import com.symbol.osx.proxyframework.ISettingsService;
import com.symbol.osx.proxyframework.ISystemInformationReporting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * Mx service for the AppMgr CSP. It accepts XML requests from the Mx
 * framework through its binder and handles them using the proxy framework
 * services it binds to.
 */
public class MxAppMngrCSPService extends Service {
	public static final boolean DEBUG = false;
	/**
	 * Parm and characteristic names below are matched with equalsIgnoreCase, so letter case in the
	 * request does not matter.
	 */
	private static final String PACKAGE_PARM = "Package";
	private static final String PACKAGE_DETAIL_PARM = "Package-Detail";
	private static final String APK_PARM = "APK";
	private static final String APK_DETAIL_PARM = "APK-Detail";
	private static final String PROTECTED_LIST_PACKAGE_PARM = "ProtectedListPackage";
	private static final String PROTECTED_LIST_PACKAGE_DETAIL_PARM = "ProtectedListPackage-detail";
	private static final String TAG = "MxAppMngrCSPService";
	/**
	 * Characteristic handlers are built anew by each processXMLRequest call, after the binding
	 * check passes.
	 */
	private AppMgrCharacteristic mAppMgrCharacteristic;
	private PackageDetailsCharacteristic mPackageDetailsCharacteristic;
	private ProtectedListDetailsCharacteristic mProtectedListDetailsCharacteristic;
	private static IAppInstallerService mAppInstaller = null;
	private static IMxAddonServiceManager mMxAddonServiceManager = null;
	private static IHomeScreenDefaultService mDefaultHomeScreen = null;
	private static IMultiUserManager mMultiUserManager = null;
	/**
	 * Public and static, so other classes in the process can reach the settings proxy once it is
	 * connected.
	 */
	public static ISettingsService mSettingsService = null;
	public static ISystemInformationReporting sSystemInformationReporting = null ;
	private static Object sServiceMutex = new Object();

	private static final String MX_FRAMEWORK_PKG = "com.symbol.mxmf";
	private static final String MXADDONSERVICE = "com.symbol.osx.proxyframework.IMxAddonServiceManager";

	/**
	 * Static flags set while scanning a parm request and reset at the start of each one in
	 * processXML.
	 */
	private static boolean packageDetailPresent = false;
	private static boolean APKDetailPresent = false;
	private static boolean protectedListPackagePresent = false;
	private static boolean mIsBound = false;
	// Status of the step that processXMLRequest handled last, read after its recursive calls.
	private int status = AppMgrCharacteristic.SUCCESS;
	/**
	 * Filled by getCharacteristicTypesAll and read by listOfApps, whose index i must line up with
	 * the same index in enabled_state.
	 */
	List<ApplicationInfo> packages = null;
	// App enabled states, used for block/unblock application.
	ArrayList<Integer> enabled_state = null ;

	/**
	 * Binder handed to every client by onBind; both entry points end in processXML.
	 */
	private final MxFrameworkServiceStub mAppMngrCSPBinder = new MxFrameworkServiceStub() {

		@Override
		public String processXmlRequest(String request, Map params) {
			/* Map arguments are not handled. */
			return processXML(request);
		}
		// Builds the block/unblock applications request.
		private String getCharacteristicTypesAll(XmlDocument doc) {
			// Both flags stay false when no app is in the matching states, and then that AppMgr
			// block is left out of the reply.
			boolean enableApp = false;
			boolean disableApp = false;
			int enabled = 0;
			String xml = "";
			PackageManager pm = getPackageManager();
			// A fresh list for each request, so states from an earlier call never mix with this
			// one.
			enabled_state = new ArrayList<Integer>();

			try {
				packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

				// Get all the application installed on the device and their
				// enabled/disabled states.
				for (ApplicationInfo packageInfo : packages) {
					try {
						// The state is stored at the same index as its ApplicationInfo in
						// packages, which listOfApps relies on.
						enabled_state.add(enabled++, pm.getApplicationEnabledSetting(packageInfo.packageName));
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}

				// check for the all enabled and disabled apps.
				for (int appState = 0; appState < enabled_state.size(); appState++) {
					try {
						if (enabled_state.get(appState) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
								|| enabled_state.get(appState) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
						{
							if (disableApp)
							{
								enableApp = true;
								break;
							}
							else
								enableApp = true;
						}
						if (enabled_state.get(appState) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
								|| enabled_state.get(appState) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)
						{
							if(enableApp)
							{
								disableApp=true;
								break;
							}
							else
								disableApp = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// With no apps in either state, the reply is just the header followed by the
				// footer.
				xml = XmlDocument.header();
				// Create a xml string for Enabled applications if enable flag is enabled.
				if (enableApp)
				{
					xml = xml + XmlDocument.open("AppMgr");
					xml = xml + XmlDocument.element("Action", "EnableApplication");
					xml = xml + XmlDocument.open("PackageDetails");
					// listOfApps(1) gives the comma separated enabled packages, listOfApps(0) the
					// disabled ones.
					xml = xml + XmlDocument.element(PACKAGE_DETAIL_PARM, listOfApps(1));
					xml = xml + XmlDocument.close();
					xml = xml + XmlDocument.close(); // AppMgr
				}
				// Create a xml string for Disabled applications if disable flag is enabled.
				if(disableApp)
				{
					xml = xml + XmlDocument.open("AppMgr");
					xml = xml + XmlDocument.element("Action","DisableApplication");	
					xml = xml + XmlDocument.open("PackageDetails");
					xml = xml + XmlDocument.element(PACKAGE_DETAIL_PARM, listOfApps(0));
					xml = xml + XmlDocument.close(); 
					xml = xml + XmlDocument.close();
				}

				xml = xml + XmlDocument.footer();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while reading package states replaces the whole reply with one
				// AppMgr error document.
				xml = XmlParser.errorDoc(doc, "AppMgr", "Error in getting application states").toString();
			}			

			return xml;
		}

		/*
		 * Process the input xml string from Mx center and perform required
		 * operation
		 * @see IMxFrameworkService#processXML(String)
		 */
		@Override
		public String processXML(String request) {
			XmlDocument doc = new XmlDocument(request);

			String xml = "";

			// Only the process whose UID resolves to the Mx framework package may use this binder.
			// The name comparison is exact, as package names are.
			if(!validateCaller()) {
				xml = XmlParser.errorDoc(doc, "AppMgr", "Caller is Unauthorized").toString();
				return xml; 
			}
			 
			// A non-numeric version text makes Float.valueOf in validateDsd throw
			// NumberFormatException, which is not caught on this path.
			if(!validateDsd(doc))
			{
				xml = XmlParser.errorDoc(doc, "AppMgr", "The DSD version is higher than current supported DSD 7.0").toString();
				return xml;
			}

			// A non-empty tag name list marks a state query; otherwise the request is treated as
			// AppMgr parameters.
			String[] tagNames = XmlParser.tagNames(doc);
			if (tagNames != null && tagNames.length > 0) {
				// Block-Unblock application request.
				xml = getCharacteristicTypesAll(doc);
			} else {
				String[] names = XmlParser.rootNames(doc);
				// A local array, so concurrent requests do not overwrite each other's names.
				String[] paramNames = XmlParser.children(doc,
						"AppMgr");
				// Each request starts without the detail flags and parm values of an earlier one.
				packageDetailPresent = APKDetailPresent = protectedListPackagePresent = false;
				AppMgrCharacteristic.apkName = AppMgrCharacteristic.appName = AppMgrCharacteristic.packageName = null;
				AppMgrCharacteristic.prtListPkg = AppMgrCharacteristic.addBatOptList = AppMgrCharacteristic.removeBatOptList = null;
				// The detail children are read again on each pass, so the flags are already set
				// for every parm name, whatever its position in the AppMgr children.
				for (int i = 0; i < paramNames.length; i++) {
					try {
						// Detect package and APK detail parameters.
						String[] childPackageDetailParam = XmlParser.children(doc, "PackageDetails");
						// Only this request's own detail characteristics set the flags.
						if(childPackageDetailParam != null)
						{
							for(int j=0 ; j<childPackageDetailParam.length ; j++)
							{
								if(childPackageDetailParam[j].equalsIgnoreCase(PACKAGE_DETAIL_PARM))
									packageDetailPresent = true;
								else if(childPackageDetailParam[j].equalsIgnoreCase(APK_DETAIL_PARM))
									APKDetailPresent = true;
							}
						}
						// The Package value is written back through XmlParser.replace only when a
						// Package-Detail child was found; APK and the protected list follow the
						// same rule below.
						if(paramNames[i].trim().equalsIgnoreCase(PACKAGE_PARM) && packageDetailPresent){
							String value = XmlParser.getValue(doc, "AppMgr", PACKAGE_PARM);
							doc = XmlParser.replace(doc, PACKAGE_PARM, value);
						}
						if(paramNames[i].trim().equalsIgnoreCase(APK_PARM) && APKDetailPresent){
							String value = XmlParser.getValue(doc, "AppMgr", APK_PARM);
							doc = XmlParser.replace(doc, APK_PARM, value);
						}

						// Detect protected list package detail parameters.
						String[] childPackageDetailParamProtectedList = XmlParser.children(doc, "ProtectedListDetails");
						if(childPackageDetailParamProtectedList != null)
						{
							for(int k=0 ; k<childPackageDetailParamProtectedList.length ; k++)
							{
								if(childPackageDetailParamProtectedList[k].equalsIgnoreCase(PROTECTED_LIST_PACKAGE_DETAIL_PARM))
									protectedListPackagePresent = true;
							}
						}
						if(paramNames[i].trim().equalsIgnoreCase(PROTECTED_LIST_PACKAGE_PARM) && protectedListPackagePresent){
							String value = XmlParser.getValue(doc, "AppMgr", PROTECTED_LIST_PACKAGE_PARM);
							doc = XmlParser.replace(doc, PROTECTED_LIST_PACKAGE_PARM, value);
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}

				// The first root name chooses the feature branch in processXMLRequest, and the
				// reply gets the supported DSD version added.
				XmlDocument reply = new XmlDocument(processXMLRequest(names[0], doc, request));
				reply = XmlParser.versionReply(reply, "AppMgr", Characteristic.DSD_VERSION);
				xml = reply.toString();
			}
			return xml;
		}

	};

	/**
	 * Each proxy connection below sets its static interface field when the service connects and
	 * clears it when the connection is lost; the request thread reads these fields to decide
	 * whether binding has finished.
	 */
	private ServiceConnection mProxyAppInstallerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder boundService) {
			mAppInstaller = IAppInstallerService.Stub
					.asInterface(boundService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mAppInstaller = null;
		}
	};

	private ServiceConnection mProxyHomeScreenConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder boundService) {
			mDefaultHomeScreen = IHomeScreenDefaultService.Stub
					.asInterface(boundService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mDefaultHomeScreen = null;
		}
	};

	private ServiceConnection mProxyMultiUserManagerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder boundService) {
			mMultiUserManager = IMultiUserManager.Stub
					.asInterface(boundService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mMultiUserManager = null;
		}
	};

	private ServiceConnection mProxyMxAddonServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder boundService) {
			mMxAddonServiceManager = IMxAddonServiceManager.Stub
					.asInterface(boundService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mMxAddonServiceManager = null;
		}
	};

	private ServiceConnection mProxySettingsServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Setting mSettingsService and calling notifyAll under sServiceMutex wakes any thread
			// blocked in waitServices.
			synchronized (sServiceMutex) {
				mSettingsService = ISettingsService.Stub.asInterface(service);
				sServiceMutex.notifyAll();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mSettingsService = null;
		}
	};

	private ServiceConnection mProxySystemInfoServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			sSystemInformationReporting = ISystemInformationReporting.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			sSystemInformationReporting = null;
		}
	};

	/**
	 * Binds all six proxies whenever any is still null, even those already connected. The result
	 * is true only if every bindService call returned true; a SecurityException is printed and the
	 * value reached so far is returned.
	 */
	private boolean bindServices() {
		boolean isBound = true;

		if ((mAppInstaller == null) || (mDefaultHomeScreen == null) || (mMultiUserManager == null)
				|| (mMxAddonServiceManager == null) || (mSettingsService == null) || (sSystemInformationReporting == null)) {
			try {
				// Set before binding so that unbindServices knows a bind was attempted.
				mIsBound = true;
				Intent i = new Intent(IAppInstallerService.class.getName());
				i.setPackage(IAppInstallerService.class.getPackage().getName());
				// The non-short-circuit & and &= make every bindService call run even after one
				// has returned false.
				isBound = (bindService(i, mProxyAppInstallerConnection,
						Context.BIND_AUTO_CREATE) & isBound);
				i = new Intent(IHomeScreenDefaultService.class.getName());
				i.setPackage(IHomeScreenDefaultService.class.getPackage()
						.getName());
				isBound = (bindService(i, mProxyHomeScreenConnection,
						Context.BIND_AUTO_CREATE) & isBound);

				i = new Intent("com.symbol.osx.proxyframework.IMultiUserManager");
				i.setPackage("com.symbol.osx.proxyframework");
				isBound &= bindService(i, mProxyMultiUserManagerConnection,
						Context.BIND_AUTO_CREATE);
				i = new Intent(MXADDONSERVICE);
				i.setPackage("com.symbol.osx.proxyframework");
				isBound &= bindService(i, mProxyMxAddonServiceConnection,
						Context.BIND_AUTO_CREATE);

				i = new Intent(ISettingsService.class.getName());
				i.setPackage(ISettingsService.class.getPackage().getName());
				isBound &= bindService(i, mProxySettingsServiceConnection,
						Context.BIND_AUTO_CREATE);

				i = new Intent("com.symbol.osx.proxyframework.ISystemInformationReporting");
				i.setPackage("com.symbol.osx.proxyframework");
				isBound &= bindService(i, mProxySystemInfoServiceConnection,
						Context.BIND_AUTO_CREATE);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}

		return isBound;
	}

	/**
	 * Unbinds only the connections whose proxy is non-null, and does nothing unless bindServices
	 * ran since the last unbind.
	 */
	private void unbindServices() {
		if (mIsBound) {
			mIsBound = false;
			try {
				if (null != mAppInstaller)
					unbindService(mProxyAppInstallerConnection);

				if (null != mDefaultHomeScreen)
					unbindService(mProxyHomeScreenConnection);

				if (null != mMultiUserManager)
					unbindService(mProxyMultiUserManagerConnection);

				if (null != mMxAddonServiceManager)
					unbindService(mProxyMxAddonServiceConnection);

				if (null != mSettingsService)
					unbindService(mProxySettingsServiceConnection);

				if (null != sSystemInformationReporting)
					unbindService(mProxySystemInfoServiceConnection);
			} catch (Exception ex) {
				Log.e(TAG, "### Get exception in unbindServices" + ex);
			}
			// onServiceDisconnected does not run on unbind, so the next request binds again.
			mAppInstaller = null; mDefaultHomeScreen = null; mMultiUserManager = null;
			mMxAddonServiceManager = null; mSettingsService = null; sSystemInformationReporting = null;
		}
	}

	/**
	 * Handles one characteristic and returns its reply XML, falling back to the request text when
	 * no step produces another. The status field carries the outcome of each step out to the
	 * caller; a nested call resets it to SUCCESS on entry.
	 */
	private String processXMLRequest(String featureName, XmlDocument doc, String xmlStr)
	{
		String value = xmlStr;
		String[] attrValues = null;
		status = AppMgrCharacteristic.SUCCESS;

		// Binding runs on each call, including the recursive ones for inner characteristics.
		bindServices();
		waitForServiceToBeReady();
		// waitForServiceToBeReady gives up after a bounded time. waitServices then waits at most
		// 3 seconds more for the settings service.
		waitServices();
		String[] errorReasons = new String[1];
		String[] errorData = new String[1];
		String[] errorMessages = new String[1];

		Log.i(TAG, "processXMLRequest: XmlParser version: "+XmlParser.version());
		// The add-on service manager is not part of this check, so AppMgrCharacteristic can
		// receive it while it is still null.
		if (mAppInstaller == null || mDefaultHomeScreen == null || mMultiUserManager == null || mSettingsService == null || sSystemInformationReporting == null) {
			errorReasons[0] = "Reason";
			errorData[0] = "Not Bind";
			errorMessages[0] = "not bind with Mx service";

			XmlDocument udoc = XmlParser.bindingError(null, "AppMgr", "Binding Error", errorReasons, errorData, errorMessages);
			value = udoc.render(false);
			return value;
		}

		mAppMgrCharacteristic = new AppMgrCharacteristic(this,
				mAppInstaller, mDefaultHomeScreen, mMultiUserManager, mMxAddonServiceManager);
		mPackageDetailsCharacteristic = new PackageDetailsCharacteristic();
		mProtectedListDetailsCharacteristic = new ProtectedListDetailsCharacteristic();

		if (featureName.equalsIgnoreCase("AppMgr")) {
			String[] names = XmlParser.children(doc,
					"AppMgr");
			String[] tags = XmlParser.subTags(doc, "AppMgr");
			// attrValues is read in step with tags, so attrValues[i] holds the text of the inner
			// characteristic named by tags[i].
			if (tags != null && !tags.equals("")) {
				// Process each inner characteristic and merge its result.
				attrValues = XmlParser.attrs(doc, "AppMgr");
				String temp = xmlStr;
				XmlDocument innerDoc = doc;
				for (int i = 0; i < tags.length; i++) {
					// Each inner characteristic is processed by a recursive call on its attribute
					// text, which leaves its status in the status field. Its result is merged into
					// the AppMgr document under that tag.
					String innerResult = processXMLRequest(tags[i], new XmlDocument(
							attrValues[i]), attrValues[i]);
					// A SUCCESS result is merged and kept; an ERROR result is merged and returned
					// at once. Any other status neither merges nor returns, and the loop goes on.
					if (status == AppMgrCharacteristic.SUCCESS) {
						innerDoc = XmlParser.merge(innerDoc, tags[i], new XmlDocument(innerResult));
						temp = innerDoc.toString();
					}
					else if(status == AppMgrCharacteristic.ERROR) {
						value = XmlParser.merge(innerDoc, tags[i], new XmlDocument(innerResult)).toString();
						return value;
					}
				}
				// If no inner result succeeded, value keeps the request text given to this call.
				doc = innerDoc;
				value = temp;
			} else {
				XmlDocument udoc = XmlParser.errorDoc(doc,
						"AppMgr", "unknown");
				String errorXML = XmlParser.errorText(udoc, "AppMgr",
						"inner char of APPMGRTLC is not available");
				doc = udoc;
				value = errorXML;
			}

			// Applies each AppMgr parameter in order. EXCEPTION replaces the working document with
			// the error and goes on; ERROR returns the error at once.
			for (int i = 0; i < names.length; i++) {
				try {
					String parmValue = XmlParser.getValue(doc, "AppMgr", names[i]).trim();
					status = mAppMgrCharacteristic.handleParameter(names[i].trim(),
							parmValue, doc);

					if (AppMgrCharacteristic.EXCEPTION == status) {
						value = mAppMgrCharacteristic.getLastError();
						doc = new XmlDocument(value);
					} else if (AppMgrCharacteristic.ERROR == status) {
						value = mAppMgrCharacteristic.getLastError();
						return value;
					}
				} catch (Exception e) {
					e.printStackTrace();
					XmlDocument udoc = XmlParser
							.errorDoc(doc, "AppMgr", "unknown");
					value = XmlParser.errorResult(udoc,
							"AppMgr", names[i],
							names[i], "unknown");
					return value;
				}
			}

			// The commit runs only if the last parameter, or the last inner characteristic when
			// there were no parameters, left SUCCESS.
			if (status == AppMgrCharacteristic.SUCCESS) {
				try {
					int opmdStatus = mAppMgrCharacteristic.commitOperationMode(doc);
					if (AppMgrCharacteristic.EXCEPTION == opmdStatus) {
						value = mAppMgrCharacteristic.getLastError();
						doc = new XmlDocument(value);
					} else if (AppMgrCharacteristic.ERROR == opmdStatus) {
						value = mAppMgrCharacteristic.getLastError();
						return value;
					}
				} catch (Exception e) {
					e.printStackTrace();
					XmlDocument udoc = XmlParser
							.errorDoc(doc, "AppMgr", e.getMessage());
					value = XmlParser.errorResult(udoc,
							"AppMgr", "commitopmode",
							"commitopmode", e.getMessage());
					return value;
				}
			}

			// Query phase: each name gets the handler's last error text as its answer, and the
			// answers are combined into one response in XmlParser.responses.
			names = XmlParser.names(doc, "AppMgr");
			if (names != null) {
				String[] valueArray = new String[names.length];
				for (int i = 0; i < names.length; i++) {
					try {
						status = mAppMgrCharacteristic
								.handleQuery(names[i].trim(), doc);

						if(AppMgrCharacteristic.ERROR == status) {
							value = mAppMgrCharacteristic.getLastError();
							return value;
						}
						value = mAppMgrCharacteristic.getLastError();
						valueArray[i] = value;
					} catch (PackageManager.NameNotFoundException nameNotFoundException)
					{
						nameNotFoundException.printStackTrace();
						doc = XmlParser
								.errorDoc(doc, "AppMgr", "unknown");
						value = XmlParser.errorResult(doc,
								"AppMgr", names[i],
								names[i], "unknown");
					}
				}

				// With an empty name array, valueArray is empty and value keeps its earlier
				// result.
				if (valueArray.length > 0) {
					value = XmlParser
							.responses(doc, names, valueArray);
				}
			}
		} else if (featureName.equalsIgnoreCase("PackageDetails")) {
			status = AppMgrCharacteristic.SUCCESS;
			String[] names = XmlParser.children(doc, "PackageDetails");
			if (names != null && names.length > 0) {
				for(int i = 0; i < names.length; i++) {
					try {
						String parmValue = XmlParser.getValue(doc, "PackageDetails", names[i]).trim();
						status = mPackageDetailsCharacteristic.handleParameter(names[i].trim(), parmValue, doc);
						if(AppMgrCharacteristic.EXCEPTION == status) {
							value = mPackageDetailsCharacteristic.getLastError();
							doc = new XmlDocument(value);						
						} else if(AppMgrCharacteristic.ERROR == status) {
							value = mPackageDetailsCharacteristic.getLastError();
							return value;
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}				
			}
		} 
		else if (featureName.equalsIgnoreCase("ProtectedListDetails")) {
			status = AppMgrCharacteristic.SUCCESS;
			String[] names = XmlParser.children(doc, "ProtectedListDetails");
			if (names != null && names.length > 0) {
				for(int i = 0; i < names.length; i++) {
					try {
						String parmValue = XmlParser.getValue(doc, "ProtectedListDetails", names[i]).trim();
						status = mProtectedListDetailsCharacteristic.handleParameter(names[i].trim(), parmValue, doc);
						if(AppMgrCharacteristic.EXCEPTION == status) {
							value = mProtectedListDetailsCharacteristic.getLastError();
							doc = new XmlDocument(value);						
						} else if(AppMgrCharacteristic.ERROR == status) {
							value = mProtectedListDetailsCharacteristic.getLastError();
							return value;
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}				
			}
		}   else {
			XmlDocument udoc = XmlParser.errorDoc(doc,
					"AppMgr", "unsupported");
			value = XmlParser.errorResult(udoc,
					"AppMgr", featureName, featureName, "unsupported");
		}
		return value;
	}

	/**
	 * Returns true only when the calling UID's package name equals MX_FRAMEWORK_PKG.
	 */
	private boolean validateCaller() {
		int callerId = Binder.getCallingUid();
		PackageManager pm = getPackageManager();
		String packageName = pm.getNameForUid(callerId);

		if (MX_FRAMEWORK_PKG.equals(packageName)) {
		    return true;
		} else {
			return false;
		}
    }

	/**
	 * Accepts a request whose AppMgr text is missing or parses to a number no greater than
	 * DSD_VERSION; for example, "6.5" passes when the supported version is "7.0", and "8.0" fails.
	 */
	private boolean validateDsd(XmlDocument doc)
	{
		String value = XmlParser.getText(doc, "AppMgr");

		if(value == null)
			return true;
		else
		{
			if(Float.valueOf(value) <= Float.valueOf(Characteristic.DSD_VERSION))
				return true;
			else
				return false;
		}
	}

	/**
	 * Polls every 30 ms, at most 100 times, so it returns after about 3 seconds if some proxy is
	 * still missing. processXMLRequest ignores the return value and checks the fields itself.
	 */
	public boolean waitForServiceToBeReady() {
		int count = 0;

		while (((mAppInstaller == null) || (mDefaultHomeScreen == null) || (mMultiUserManager == null)
				|| (mMxAddonServiceManager == null) || (mSettingsService == null) || (sSystemInformationReporting == null)) &&  count < 100) {
			try {
				Thread.sleep(30);
				count++;
			} catch (InterruptedException e) {
			}
		}

		if ((mAppInstaller == null) || (mDefaultHomeScreen == null) || (mMultiUserManager == null)
				|| (mMxAddonServiceManager == null) || (mSettingsService == null) || (sSystemInformationReporting == null)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Waits on sServiceMutex, which the settings connection notifies, until mSettingsService is
	 * set or 3 seconds have passed.
	 */
	public static void waitServices() {
		synchronized (sServiceMutex) {
			// The loop guards against spurious wakeups and against waking while mSettingsService is
			// still null, until 3 seconds have passed.
			long left = 3000, end = System.currentTimeMillis() + left;
			while (null == mSettingsService && left > 0) {
				try {
					sServiceMutex.wait(left);
				} catch (InterruptedException e) {
				}
				// The time left is computed from the fixed deadline, so repeated wakeups do not
				// extend the 3 second total.
				left = end - System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * @return list of apps with enabled or disabled status.
	 */
	// Returns the enabled (status 1) or disabled applications installed on the device, comma separated.
	String listOfApps(int status) {
		StringBuilder s = new StringBuilder();
		try {
			for (int i = 0; i < packages.size(); i++) {       
				if (status == 1) {
					// The same states as the checks in getCharacteristicTypesAll.
					if (enabled_state.get(i) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
							|| enabled_state.get(i) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
						s.append(",");
						s.append(packages.get(i).packageName);
					}
				} 
				else {
					if (enabled_state.get(i) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
							|| enabled_state.get(i) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
						s.append(",");
						s.append(packages.get(i).packageName);
					}
				}
			}  
			// Drops the leading comma. When no app matched, the builder is empty, so this throws,
			// the exception is caught, and an empty string is returned.
			s.deleteCharAt(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s.toString();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every client gets the same binder instance.
		return mAppMngrCSPBinder;
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// The service is not restarted by the system if its process is killed.
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind (Intent intent) {
		// Releases the proxy bindings when the client unbinds, so the next request binds them
		// again.
		unbindServices();
		return super.onUnbind(intent);
	}

}
