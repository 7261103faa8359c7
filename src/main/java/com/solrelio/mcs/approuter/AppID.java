package com.solrelio.mcs.approuter;

/**
 * Identity of an app registered with the app router: a number and the app's name.
 */
public class AppID
{
	public long m_appID;
	public String m_appName;

	public AppID(long appID, String appName)
	{
		m_appID = appID;
		m_appName = appName;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof AppID))
			return false;
		AppID other = (AppID) o;
		return m_appID == other.m_appID && (m_appName == null ? other.m_appName == null : m_appName.equals(other.m_appName));
	}

	@Override
	public int hashCode()
	{
		return (int) m_appID * 31 + (m_appName != null ? m_appName.hashCode() : 0);
	}

	@Override
	public String toString()
	{
		return m_appName + "#" + m_appID;
	}
}
