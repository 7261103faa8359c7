package com.solrelio.mcs.approuter;

/**
 * How the router starts an app server that is not running, and how that is stored.
 */
public interface IStartupConfig
{
	boolean isAppStarted();

	void startApp(AppID appID);

	String toStorageString();
}
