package com.symbol.mxmf.csp.appmgr;

import com.symbol.xml.XmlDocument;
import com.symbol.xml.XmlParser;

/**
 * PackageDetails parms: APK-Detail sets AppMgrCharacteristic.apkName, and Package-Detail sets
 * AppMgrCharacteristic.packageName.
 */
public class PackageDetailsCharacteristic extends Characteristic{

	private static int STATUS_OK = 0;
	private static int STATUS_ERROR = -1;
	private static int STATUS_UNKNOWN = 1;
	
	//store current status for this handler
	private int status = STATUS_OK; 
	
	private String[] paramNames = {"APK-DETAIL", "PACKAGE-DETAIL"};
	
	public PackageDetailsCharacteristic() {
		super();
		initializeParameterNames(paramNames);
	}

	private void reportError(String param, String value,  XmlDocument request, String reason, String message ) {
		XmlDocument response = XmlParser.createErrorNode(request, "PackageDetails", reason);
		lastError = XmlParser.buildErrorMessage(response, "PackageDetails", param, value ,message);
	}
	
	@Override
	public int handleParameter(String param, String value, XmlDocument request) {
		
		// Status and lastError are reset on every call so an earlier error is not reported
		// again.
		status = STATUS_OK;
		lastError = "ERR_SUCCESS";

		// Names are upper-cased, so matching ignores case. The switch assumes validParmNamesList keeps
		// paramNames' order: 0 is APK-DETAIL, 1 is PACKAGE-DETAIL.
		int paramIndex =  validParmNamesList.indexOf( param.toUpperCase() );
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
				AppMgrCharacteristic.apkName = value;				
				break;
			case 1 :
				AppMgrCharacteristic.packageName = value;								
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
