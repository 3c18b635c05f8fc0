package com.symbol.mxmf.csp.appmgr;

import com.symbol.common.xml.CspDocument;
import com.symbol.common.xml.CspDocumentUtil;

/**
 * PackageDetails parms: APK-Detail sets AppMgrHandler.apkPath, and Package-Detail sets
 * AppMgrHandler.packageName.
 */
public class PackageDetailParamHandler extends CspParamBase{

	private static int STATUS_OK = 0;
	private static int STATUS_ERROR = -1;
	private static int STATUS_UNKNOWN = 1;
	
	//store current status for this handler
	private int status = STATUS_OK; 
	
	private String[] paramNames = {"APK-DETAIL", "PACKAGE-DETAIL"};
	
	public PackageDetailParamHandler() {
		super();
		registerSetParams(paramNames);
	}

	private void reportError(String param, String value,  CspDocument request, String reason, String message ) {
		CspDocument response = CspDocumentUtil.characteristicError(request, "PackageDetails", reason);
		resultMessage = CspDocumentUtil.parmError(response, "PackageDetails", param, value ,message);
	}
	
	@Override
	public int setParam(String param, String value, CspDocument request) {
		
		// Status and resultMessage are reset on every call so an earlier error is not reported
		// again.
		status = STATUS_OK;
		resultMessage = "ERR_SUCCESS";

		// Names are upper-cased, so matching ignores case. The switch assumes setParamNames keeps
		// paramNames' order: 0 is APK-DETAIL, 1 is PACKAGE-DETAIL.
		int paramIndex =  setParamNames.indexOf( param.toUpperCase() );
		if(paramIndex == -1) {						
			reportError(param, value, request, "unsupported", "Param type is not supported");	
			status = STATUS_ERROR;
		} 
		else if (value == null || value.isEmpty()) {
			reportError(param, value, request, "missing", "Param value is null");				
			status = STATUS_ERROR;
		} else {
			
			// set the value according to param. 
			switch( paramIndex ) {
			
			case 0 :								
				AppMgrHandler.apkPath = value;				
				break;
			case 1 :
				AppMgrHandler.packageName = value;								
				break;
			default:
				// this should not happen as all supported params are checked above
				// So making it as a fail safe!
				reportError(param, value, request, "unknown", "unknown");			
				status = STATUS_UNKNOWN;

			}
		}

		return status;
	}
}
