package com.solrelio.mcs.approuter;

import com.solrelio.mcs.common.MCSException;

/**
 * Routes requests to registered apps by name.
 */
public interface IAppRouter
{
	AppID registerApp(String appName, IStartupConfig config) throws MCSException;

	void unregisterApp(AppID appID) throws MCSException;

	AppID findAppByName(String appName) throws MCSException;

	void appServerStarted(AppID appID, IAppServer appServer) throws MCSException;

	void appServerStopped(AppID appID) throws MCSException;

	/** A further piece of the answer to a request, for its connection. */
	void sendAppResponse(AppMessage response);
}
