/*
 * Base class for a configuration characteristic. It holds the accepted parameter and query names
 * and a last-error string. Its handleParameter, handleQuery and createSubCharacteristic hooks
 * return 0 or null here.
 */
package com.symbol.mxmf.csp.appmgr;

import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.symbol.xml.XmlDocument;

import java.util.ArrayList;

public class Characteristic {
    public static final String DSD_VERSION = "7.0";

    /**
     * initializeParameterNames appends names in array order; duplicates are kept, and a second
     * call adds to the list instead of replacing it.
     */
    public ArrayList<String> validParmNamesList = new ArrayList<String>();
    public ArrayList<String> validQueryNamesList = new ArrayList<String>();
    /**
     * Starts at ERR_SUCCESS, and nothing in this class changes it.
     */
    public String lastError = "ERR_SUCCESS";

    public void initializeParameterNames(String[] parmNames) {
        for (int i=0; i<parmNames.length; i++) {
            validParmNamesList.add(parmNames[i]);
        }
    }

    public void initializeQueryNames(String[] queryNames) {
        for (int i = 0; i < queryNames.length; i++) {
            validQueryNamesList.add(queryNames[i]);
        }
    }

    public String getLastError() {
        return lastError;
    }


    public int handleParameter(String parmName, String parmVal, XmlDocument outputDoc) throws RemoteException {
        // Returns 0 without writing to outputDoc.
        return 0;
    }

    public int handleQuery(String queryName, XmlDocument inputDoc) throws PackageManager.NameNotFoundException{
        return 0;
    }

    public Characteristic createSubCharacteristic(String charType){
        // A null result means no sub-characteristic of that type is created here.
        return null;
    }
}
