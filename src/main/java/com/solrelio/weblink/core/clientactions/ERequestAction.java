package com.solrelio.weblink.core.clientactions;

/**
 * Action asked of the other side by a client action request (command 192).
 */
public enum ERequestAction
{
	RA_CanLaunchHostApp(1),
	RA_LaunchHostApp(2),
	RA_CanLaunchURI(3),
	RA_LaunchURI(4);

	private final int m_action;

	ERequestAction(int action)
	{
		m_action = action;
	}

	public int getAction()
	{
		return m_action;
	}

	public static ERequestAction fromAction(int action)
	{
		for (ERequestAction a : values())
		{
			if (a.m_action == action)
				return a;
		}
		return null;
	}
}
