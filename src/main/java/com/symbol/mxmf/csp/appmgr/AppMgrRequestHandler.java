/*
 * Answers one AppMgr CSP request string with a response document. It first rejects callers that
 * are not authorized and documents above DSD 5.1. A request that carries queries then gets a
 * report on the enabled states of installed apps, read from the PackageManager. Any other request
 * has its Package, APK and ProtectedListPackage values copied into the document when the matching
 * detail parms are named, and is then passed to MxAppMngrCSPService.handleAppMgrRequest. The parm
 * names and detail flags are static fields of MxAppMngrCSPService, so they are shared beyond a
 * single call.
 */
package com.symbol.mxmf.csp.appmgr;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.symbol.common.xml.CspDocument;
import com.symbol.common.xml.CspDocumentUtil;

import java.util.ArrayList;
import java.util.Map;

class AppMgrRequestHandler extends com.symbol.mxmf.RequestProcessor {
	
	final MxAppMngrCSPService service;
	
	AppMgrRequestHandler(MxAppMngrCSPService service) {
		super();
		this.service = service;
	}

	@Override
	public String processRequest(String request) {
            String wpResponse;
            CspDocument wpRequest = new CspDocument(request);
            // Both checks return an AppMgr characteristic error built from the parsed request,
            // before any static field is touched.
            if (!service.isCallerAuthorized()) {
                CspDocument cspResponse = CspDocumentUtil.characteristicError(wpRequest, "AppMgr", "Caller is Unauthorized");
                return cspResponse.toString();
            }
            
            if(!service.validateDsd(wpRequest)) {
                CspDocument cspResponse = CspDocumentUtil.characteristicError(wpRequest, "AppMgr", "The DSD version is higher than current supported DSD 5.1");
                return cspResponse.toString();
            }
            
            String[] pkgDetails = CspDocumentUtil.getQueries(wpRequest);
            // A request with any query goes only to the state report, and its AppMgr parms are not
            // processed.
            if(pkgDetails != null && pkgDetails.length > 0) {                
                wpResponse = buildPackageDetails(wpRequest);
            } else {
                String[] appMgrAttribute = CspDocumentUtil.getCharacteristicTypes(wpRequest);
       
	    	// Stored as a static on the service, so later steps and the service can see which
	    	// AppMgr parms this request named.
	    	MxAppMngrCSPService.appMgrParams = CspDocumentUtil.getParmNames(wpRequest, "AppMgr");
	    	// Each request starts without the detail flags of an earlier one.
	    	MxAppMngrCSPService.packageDetailRequested = MxAppMngrCSPService.apkDetailRequested = MxAppMngrCSPService.protectedListDetailRequested = false;
	        	for(int i = 0; i < MxAppMngrCSPService.appMgrParams.length; i++) {
	        	    try{
	        	        
                                // The detail flags are static, and this loop only ever sets them
                                // to true. Once set, they stay set for later iterations of this
                                // request.
                                String[] packageDetailAttrList = CspDocumentUtil.getParmNames(wpRequest,"PackageDetails");

                                if (packageDetailAttrList!= null){
                                	for (int idx=0; idx < packageDetailAttrList.length; idx++){
                                		if (packageDetailAttrList[idx].equalsIgnoreCase("Package-Detail")){
                                			MxAppMngrCSPService.packageDetailRequested = true;
                                		} else if (packageDetailAttrList[idx].equalsIgnoreCase("APK-Detail")){
                                			MxAppMngrCSPService.apkDetailRequested = true;
                                		}
                                	}

                                }
                                
                                // When the AppMgr parm is Package and Package-Detail was named,
                                // the AppMgr Package value is written back with setParm. wpRequest
                                // is replaced by the returned document, which later iterations and
                                // handleAppMgrRequest then read.
                                if(MxAppMngrCSPService.appMgrParams[i].trim().equalsIgnoreCase("Package") && MxAppMngrCSPService.packageDetailRequested){
	        	        	String packageVal = CspDocumentUtil.getParmValue(wpRequest, "AppMgr", "Package");
                                	wpRequest = CspDocumentUtil.setParm(wpRequest, "Package", packageVal);
                                }
	        	        
	        	        if(MxAppMngrCSPService.appMgrParams[i].trim().equalsIgnoreCase("APK") && MxAppMngrCSPService.apkDetailRequested){
	        	        	String apkVal = CspDocumentUtil.getParmValue(wpRequest, "AppMgr", "APK");
                                	wpRequest = CspDocumentUtil.setParm(wpRequest, "APK", apkVal);
                                }                                

				// This is scanned on every iteration like PackageDetails. Only
				// ProtectedListPackage-detail, matched ignoring case, sets its flag.
				String[] protectedAttrList = CspDocumentUtil.getParmNames(wpRequest,"ProtectedListDetails");
                                if (protectedAttrList!= null){
                                	for (int idx=0; idx < protectedAttrList.length; idx++){
                                		if (protectedAttrList[idx].equalsIgnoreCase("ProtectedListPackage-detail")){
                                			MxAppMngrCSPService.protectedListDetailRequested = true;
                                		} 
                                	}
                                }

	        	        if(MxAppMngrCSPService.appMgrParams[i].trim().equalsIgnoreCase("ProtectedListPackage") && MxAppMngrCSPService.protectedListDetailRequested){
	        	        	String protectedPackages = CspDocumentUtil.getParmValue(wpRequest, "AppMgr", "ProtectedListPackage");
                                        wpRequest = CspDocumentUtil.setParm(wpRequest, "ProtectedListPackage", protectedPackages);
                                }   

	        	    } catch(Exception e){
	        	    	// A failure on one parm is printed and the loop moves on to the next, so
	        	    	// handleAppMgrRequest still runs with whatever has been set so far.
	        	    	e.printStackTrace();
	        	    }
	        	}
	                
                // Only the first characteristic type is passed, along with the modified document
                // and the untouched original string. The returned string is parsed again and
                // stamped with AppMgr version 5.1.
                String uri = service.handleAppMgrRequest(appMgrAttribute[0], wpRequest, request);
                wpResponse = CspDocumentUtil.setVersion(new CspDocument(uri), "AppMgr", "5.1").toString();
            }
            return wpResponse;
    }
	
	
    /**
     * Emits an EnableApplication block if any installed app is in state 0 (DEFAULT) or 1
     * (ENABLED). Emits a DisableApplication block if any app is in state 2 (DISABLED) or 3
     * (DISABLED_USER). On an exception it returns an AppMgr error document.
     */
    private String buildPackageDetails(CspDocument wpRequest) {

        PackageManager pm = service.getPackageManager();
        // This list is replaced on each call and kept on the service, so it holds only this scan's
        // settings, in the order getInstalledApplications returned the apps.
        service.applicationEnabledSettings = new ArrayList();
        int appCount = 0;
        String innerResponse = "";
        boolean shouldEnableApp = false;
        boolean shouldDisableApp = false;

        try {
            service.installedApplications =  pm.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo packageInfo : service.installedApplications) {
                try {
                   // appCount is the next free index, so each add appends to the end.
                   service.applicationEnabledSettings.add(appCount++, pm.getApplicationEnabledSetting(packageInfo.packageName));
                } catch (NullPointerException e) {
                	e.printStackTrace();
                }
            }
            
            // Once both enabled and disabled apps are found, both actions are reported
            for (int x=0; x < service.applicationEnabledSettings.size(); x++){
            	
                try {
            	// State values outside 0 to 3 set neither flag. Example: settings [1, 1, 3] set
            	// shouldEnableApp at index 0 and shouldDisableApp at index 2, which then breaks
            	// the loop.
            	if(((Integer) service.applicationEnabledSettings.get(x)) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
            			|| ((Integer) service.applicationEnabledSettings.get(x)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            		shouldEnableApp = true;
            		if (shouldDisableApp) 
            			break;
            	}
            	else if ((((Integer)service.applicationEnabledSettings.get(x)) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            			|| ((Integer) service.applicationEnabledSettings.get(x)) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)) {
            		shouldDisableApp = true;
            		if (shouldEnableApp)
            			break;
            	}
                } catch (Exception e) {
               	 e.printStackTrace();
               }
            }
            
            // Both blocks go into one document, with the enable block first. If neither flag is
            // set, the document is still opened and closed but is empty.
            innerResponse = CspDocument.openDocument();
            if (shouldEnableApp) {
            	
	            innerResponse += CspDocument.openCharacteristic("AppMgr");
	            innerResponse += CspDocument.parm("Action", "EnableApplication");
	            innerResponse += CspDocument.openCharacteristic("PackageDetails");
	            // The enable block asks getPackageDetail with 1, and the disable block asks with
	            // 0.
	            innerResponse += CspDocument.parm("Package-Detail", service.getPackageDetail(1));
	            innerResponse += CspDocument.closeCharacteristic();
	            innerResponse += CspDocument.closeCharacteristic();
            }
            if (shouldDisableApp) {
	            innerResponse += CspDocument.openCharacteristic("AppMgr");
	            innerResponse += CspDocument.parm("Action", "DisableApplication");
	            innerResponse += CspDocument.openCharacteristic("PackageDetails");
	            innerResponse += CspDocument.parm("Package-Detail", service.getPackageDetail(0));
	            innerResponse += CspDocument.closeCharacteristic();
	            innerResponse += CspDocument.closeCharacteristic();
            }
            innerResponse += CspDocument.closeDocument();

        } catch (Exception ex) {
        	ex.printStackTrace();
        	// The error document replaces any part of the response built so far.
        	innerResponse = CspDocumentUtil.characteristicError(wpRequest, "AppMgr", "Error in getting application states").toString();
        }

        return innerResponse;
    }


	@Override
	public String processRequest(String request, Map params) {
		// The params map is ignored, so both entry points give the same result.
		return processRequest(request);
	}

}
