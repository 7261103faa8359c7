/*
 * Adapts a binder startup-config interface to the router's IStartupConfig so the router never
 * handles RemoteException. Each method falls back to false, null or no action when no remote
 * config was given or the remote call throws, logging the exception in the latter case.
 */
package com.solrelio.mcs.approuter.android;

import android.os.RemoteException;

import com.solrelio.mcs.approuter.AppID;
import com.solrelio.mcs.approuter.IStartupConfig;
import com.solrelio.mcs.logger.MCSLogger;

/**
 * An app's startup config handed over the binder, seen by the router as an {@link IStartupConfig}.
 */
public class StartupConfigBridge implements IStartupConfig
{
	private static final String TAG = "StartupConfigBridge";
	private final IStartupConfig_Android m_config;

	public StartupConfigBridge(IStartupConfig_Android config)
	{
		m_config = config;
	}

	@Override
	public boolean isAppStarted()
	{
		try
		{
			return m_config != null && m_config.isAppStarted();
		}
		catch (RemoteException e)
		{
			MCSLogger.log(TAG, "isAppStarted", e);
			return false;
		}
	}

	@Override
	public void startApp(AppID appID)
	{
		try
		{
			if (m_config != null)
				m_config.startApp(appID instanceof AppID_Android ? (AppID_Android) appID : new AppID_Android(appID));
		}
		catch (RemoteException e)
		{
			MCSLogger.log(TAG, "startApp", e);
		}
	}

	@Override
	public String toStorageString()
	{
		try
		{
			return m_config != null ? m_config.toStorageString() : null;
		}
		catch (RemoteException e)
		{
			MCSLogger.log(TAG, "toStorageString", e);
			return null;
		}
	}
}
