package com.solrelio.mcs.approuter;

/**
 * A registered app: its ID, how to start it, and its server while it runs.
 */
public class AppDescriptor
{
	public final AppID AppID;
	public IStartupConfig Config;
	public IAppServer Server;

	public AppDescriptor(AppID appID, IStartupConfig config)
	{
		this.AppID = appID;
		this.Config = config;
	}
}
