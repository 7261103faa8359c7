package com.solrelio.mcs.tcpip;

/**
 * Settings of the pool of TCP/IP packet buffers: only the diagnostic dump switch is set here.
 */
public final class TCPIPPacketPool
{
	private static volatile boolean s_dumpInfo;

	private TCPIPPacketPool()
	{
	}

	public static void setDumpInfo(boolean dumpInfo)
	{
		s_dumpInfo = dumpInfo;
	}
}
