package com.solrelio.mcs.tcpip;

/**
 * Settings of the pool of TCP/IP address objects: only the diagnostic dump switch is set here.
 */
public final class TCPIPAddressPool
{
	private static volatile boolean s_dumpInfo;

	private TCPIPAddressPool()
	{
	}

	public static void setDumpInfo(boolean dumpInfo)
	{
		s_dumpInfo = dumpInfo;
	}
}
