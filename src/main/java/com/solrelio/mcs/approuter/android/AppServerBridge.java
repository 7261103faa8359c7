/*
 * Lets the platform-independent router drive an app server behind an AIDL interface by forwarding
 * each IAppServer call to the remote object. RemoteException is caught and its stack trace
 * printed, and a missing server or failed call yields a default: an empty name, state 0 or a null
 * response.
 */
package com.solrelio.mcs.approuter.android;

import android.os.RemoteException;

import com.solrelio.mcs.approuter.AppID;
import com.solrelio.mcs.approuter.AppMessage;
import com.solrelio.mcs.approuter.IAppServer;
import com.solrelio.mcs.logger.MCSLogger;

public class AppServerBridge implements IAppServer {
	private IAppServer_Android m_appServer;
	public AppServerBridge(IAppServer_Android appServer)
	{
		m_appServer = appServer;
	}
	
	
	
	@Override
	public String getAppName() {
		
		String result = "";
		if (m_appServer != null)
		{
			try {
				result = m_appServer.getAppName();
			} catch (RemoteException e) {
				MCSLogger.printStackTrace(e);
			}
		}
		
		return result;
	}



	@Override
	public int getAppState() {

		int result = 0;
		if (m_appServer != null)
		{
			try {
				result = m_appServer.getAppState();
			} catch (RemoteException e) {
				MCSLogger.printStackTrace(e);
			}
		}
		
		return result;
	}



	@Override
	public AppMessage onNewRequest(AppMessage req) 
	{
		AppMessage result = null;
		
		if (m_appServer != null)
		{
			try {
				// The request is converted to its parcelable form so it can cross the binder.
				AppMessage_Android resultAndroid = m_appServer.onNewRequest(new AppMessage_Android(req));
				result = resultAndroid;
			} catch (RemoteException e) {
				MCSLogger.printStackTrace(e);
			}
		}
		
		return result;
	}



	@Override
	public void startApp(AppID appID) {
		// Only parcelable ids are forwarded; any other AppID is ignored.
		if (m_appServer != null && appID instanceof AppID_Android)
		{
			try {
				m_appServer.startApp((AppID_Android)appID);
			} catch (RemoteException e) {
				MCSLogger.printStackTrace(e);
			}
		}
		
	}



	@Override
	public void stopApp() {
		if (m_appServer != null)
		{
			try {
				m_appServer.stopApp();
			} catch (RemoteException e) {
				MCSLogger.printStackTrace(e);
			}
		}
	}

}
