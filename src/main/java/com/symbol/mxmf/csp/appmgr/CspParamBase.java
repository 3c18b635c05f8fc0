/*
 * Base for parameter handlers. It keeps the registered set and query names, whose list positions
 * act as switch indices, and the last result message. Its default getQueryParam and setParam do
 * nothing and return 0.
 */
package com.symbol.mxmf.csp.appmgr;

import android.content.pm.PackageManager;

import com.symbol.csp.response.RequestInfo;

import java.util.ArrayList;

public class CspParamBase {
	public ArrayList setParamNames;
	public ArrayList getParamNames;
	public String resultMessage = "ERR_SUCCESS";
	
	public CspParamBase()
	{
		setParamNames = new ArrayList();
		getParamNames = new ArrayList();
	}

	public int getQueryParam(String paramType, RequestInfo requestInfo) throws PackageManager.NameNotFoundException
	{
		int status = 0;
		return status;
	}
	
	public int setParam(String paramType, String paramValue, RequestInfo requestInfo)
	{
		int status = 0;
		return status;
	}
		
	public String getResultMessage()
	{
		return resultMessage;
	}
	
	public void registerSetParams(String[] names)
	{
		// Names are appended in array order. Registering twice adds duplicates, and indexOf then
		// returns the first one.
		for(int index = 0; index < names.length ; index ++){
			setParamNames.add(names[index]);
		}
	}
	
	public void registerGetParams(String[] names)
	{
		for(int index = 0; index < names.length ; index ++){
			getParamNames.add(names[index]);
		}
	}	
}
