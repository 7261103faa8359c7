/*
 * Describes an app to start in this process by class name and startup receiver, and starts it
 * through an IAppServer. It also converts that description to and from a storage string of the
 * type character, class name and receiver joined by MemberSeparater; for type 'A',
 * fromStorageString builds a StartupConfig_Android. startApp(AppID) creates the server by
 * reflection on first use and reuses it afterwards, and isAppStarted reports whether a server is
 * held.
 */
package com.solrelio.mcs.approuter.android;

import com.solrelio.mcs.approuter.AppID;
import com.solrelio.mcs.approuter.IAppServer;
import com.solrelio.mcs.approuter.IStartupConfig;
import com.solrelio.mcs.common.MCSException;
import com.solrelio.mcs.logger.MCSLogger;

public class StartupConfigAndroid implements IStartupConfig {
	private AppID m_appID;
	public IAppServer m_server;
	/**
	 * The only type code fromStorageString accepts; any other leading character raises
	 * MCSException.
	 */
	public static final char ConfigTypeByClassName = 'A';
	public static final String MemberSeparater = "_CONFIG_SEPARATOR_";

	public char m_type;
	public final String m_className;
	public final String m_startupReceiver;

	public static StartupConfig_Android fromStorageString(
			String configStr) throws MCSException {
		// Null or shorter than 5 characters is logged and returns null rather than throwing.
		if (configStr == null || configStr.length() < 5) {
			MCSLogger.log("StartupConfigAndroid", "Invalid storage string");
			return null;
		}

		// split drops trailing empty fields, so "A", separator, class name, separator and nothing
		// else gives two members and returns null.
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

	public IAppServer getServer() {
		return m_server;
	}

	@Override
	public synchronized boolean isAppStarted() {
		return m_server != null;
	}

	public void setAppID(AppID appID) {
		m_appID = appID;
	}

	/**
	 * Hands the start to the AppRouter_HTTP_Android singleton with the class name and receiver;
	 * any failure is only logged.
	 */
	public synchronized void startApp(AppID_Android appID) {
		try {
			AppRouter_HTTP_Android router = AppRouter_HTTP_Android.getInstance();
			router.startAppServer(m_className, m_startupReceiver);
		} catch (Exception ex) {
			MCSLogger.log("StartupConfigAndroid", ex.toString());
		}
	}

	@Override
	public String toStorageString() {
		// Starting from an empty string makes the char append as text rather than as a number.
		String ret = "" + m_type;
		ret += MemberSeparater;
		ret += m_className;
		ret += MemberSeparater;
		ret += m_startupReceiver;
		return ret;
	}

	public StartupConfigAndroid(String className, String startupReceiver) {
		this(className, startupReceiver, null);
	}

	public StartupConfigAndroid(String className, String startupReceiver,
			IAppServer server) {
		m_className = className;
		m_type = ConfigTypeByClassName;
		m_server = server;
		m_startupReceiver = startupReceiver;
	}

	@Override
	public void startApp(AppID appID) {

		// The first call loads m_className, which needs a public no-argument constructor, and
		// keeps the instance; later calls reuse it. If the cast succeeds but startApp throws,
		// m_server stays set and isAppStarted reports true.
		if (m_server == null) {
			try {
				Class<?> appClass = Class.forName(m_className);
				m_server = (IAppServer) appClass.newInstance();
				m_server.startApp(appID);
			} catch (Exception ex) {
				MCSLogger.log("StartupConfigAndroid", ex.toString());
			}
		} else {
			m_server.startApp(appID);
		}
	}
	

}
