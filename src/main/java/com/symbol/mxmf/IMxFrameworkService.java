package com.symbol.mxmf;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * The binder interface through which the Mx framework sends XML requests; MxFrameworkServiceStub
 * is its Stub.
 */
public interface IMxFrameworkService extends IInterface {
  String processXML(String xml) throws RemoteException;

  String processXmlRequest(String xml, Map params) throws RemoteException;
}
