package com.symbol.mxmf.csp.appmgr;

import android.content.pm.PackageManager;

import com.symbol.plugin.response.ResponseListener;

import java.util.ArrayList;

/**
 * ParamHandlerBase handles setparm, queryparm and the status message
 * for a particular plugin.
 */

public class ParamHandlerBase {

    public ArrayList supportedParams = new ArrayList();
    public ArrayList supportedQueries = new ArrayList();
    public String statusMessage = "ERR_SUCCESS";

    public int queryParam(String paramType, ResponseListener responseListener) throws PackageManager.NameNotFoundException {
        return 0;
    }

    public int setParam(String paramType, String value, ResponseListener responseListener) {
        return 0;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void registerParams(String[] types) {
        int i;
        for (i = 0; i < types.length; i++)
            supportedParams.add(types[i]);
    }

    public void registerQueries(String[] types) {
        int i;
        for (i = 0; i < types.length; i++)
            supportedQueries.add(types[i]);
    }
}
