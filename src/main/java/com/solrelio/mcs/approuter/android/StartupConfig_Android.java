/*
 * Carries the same class-name startup description and storage format as StartupConfigAndroid, but
 * as an IStartupConfig_Android binder so other processes can query and trigger it. A startApp call
 * passes the class name and receiver to the AppRouter_HTTP_Android singleton. isAppStarted reports
 * whether m_server is set, and toStorageString produces the text that fromStorageString parses
 * back.
 */
package com.solrelio.mcs.approuter.android;

import android.os.RemoteException;

import com.solrelio.mcs.approuter.AppID;
import com.solrelio.mcs.common.MCSException;
import com.solrelio.mcs.logger.MCSLogger;

public class StartupConfig_Android extends IStartupConfig_Android.Stub {
	private AppID m_appID;
	public IAppServer_Android m_server;
	public static final char ConfigTypeByClassName = 'A';
	public static final String MemberSeparater = "_CONFIG_SEPARATOR_";

	public char m_type;
	public final String m_className;
	public final String m_startupReceiver;

	public static StartupConfig_Android fromStorageString(
			String configStr) throws MCSException {
		// Null or too-short input gives null with a log entry, while an unknown type character
		// throws MCSException instead.
		if (configStr == null || configStr.length() < 5) {
			MCSLogger.log("StartupConfigAndroid", "Invalid storage string");
			return null;
		}

		// Because split drops trailing empty fields, a config whose receiver is empty fails the
		// three-member check and gives null.
		String[] members = configStr.split(MemberSeparater);
		if (members.length < 3) {
			MCSLogger.log("StartupConfigAndroid", "Invalid storage string");
			return null;
		}

		char type = members[0].charAt(0);
		String className = members[1];
		String startupReceiver = members[2];

		switch (type) {
		case ConfigTypeByClassName: {
			return new StartupConfig_Android(className, startupReceiver);
		}
		default:
			throw new MCSException("Unsupported StartupConfig type: " + type);
		}
	}

	public AppID getAppID() {
		return m_appID;
	}

	public IAppServer_Android getServer() {
		return m_server;
	}

	/**
	 * Locks the same object as startApp, so a query waits while a start call is running.
	 */
	@Override
	public synchronized boolean isAppStarted() {
		return m_server != null;
	}

	public void setAppID(AppID appID) {
		m_appID = appID;
	}

	/**
	 * Exceptions from the router are logged and not sent back, so a remote caller sees the call
	 * succeed.
	 */
	@Override
	public synchronized void startApp(AppID_Android appID) throws RemoteException {
		try {
			AppRouter_HTTP_Android router = AppRouter_HTTP_Android.getInstance();
			router.startAppServer(m_className, m_startupReceiver);
		} catch (Exception ex) {
			MCSLogger.log("StartupConfigAndroid", ex.toString());
		}
	}

	@Override
	public String toStorageString() {
		// Type, class name and receiver joined by MemberSeparater, in the order fromStorageString
		// reads them back.
		String ret = "" + m_type;
		ret += MemberSeparater;
		ret += m_className;
		ret += MemberSeparater;
		ret += m_startupReceiver;
		return ret;
	}

	/**
	 * A config built this way has no server, so isAppStarted is false until m_server is assigned.
	 */
	public StartupConfig_Android(String className, String startupReceiver) {
		this(className, startupReceiver, null);
	}

	public StartupConfig_Android(String className, String startupReceiver,
			IAppServer_Android server) {
		m_className = className;
		m_type = ConfigTypeByClassName;
		m_server = server;
		m_startupReceiver = startupReceiver;
	}
}
