package com.solrelio.mcs.approuter;

/**
 * An app that serves requests routed to it.
 */
public interface IAppServer
{
	String getAppName();

	int getAppState();

	AppMessage onNewRequest(AppMessage request);

	void startApp(AppID appID);

	void stopApp();
}
