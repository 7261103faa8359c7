/*
 * Holds an IP address and port as a connection address, with value equality over both fields. It
 * also offers a subset test in which a null or wildcard address, or port 0, on the other side
 * matches anything.
 */
package com.solrelio.mcs.tcpip;

import com.solrelio.mcs.common.IMCSConnectionAddress;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * An IP address and port. A wildcard address (0.0.0.0) or port 0 covers every address or port,
 * which is what {@link #isSubsetOf} tests.
 */
public class TCPIPAddress implements IMCSConnectionAddress
{
	private final InetAddress m_address;
	private final int m_port;

	public TCPIPAddress(InetAddress address, int port)
	{
		m_address = address;
		m_port = port;
	}

	public TCPIPAddress(byte[] address, int port)
	{
		this(toInetAddress(address), port);
	}

	public TCPIPAddress(InetSocketAddress address)
	{
		this(address.getAddress(), address.getPort());
	}

	/**
	 * InetAddress.getByAddress accepts only 4 or 16 bytes; any other length surfaces as
	 * IllegalArgumentException.
	 */
	private static InetAddress toInetAddress(byte[] address)
	{
		try
		{
			return InetAddress.getByAddress(address);
		}
		catch (UnknownHostException e)
		{
			throw new IllegalArgumentException("Invalid IP address", e);
		}
	}

	public InetAddress getAddress()
	{
		return m_address;
	}

	public int getPort()
	{
		return m_port;
	}

	private boolean isAnyAddress()
	{
		return m_address == null || m_address.isAnyLocalAddress();
	}

	@Override
	public boolean isSubsetOf(IMCSConnectionAddress address)
	{
		if (!(address instanceof TCPIPAddress))
			return false;
		TCPIPAddress other = (TCPIPAddress) address;
		boolean addressMatches = other.isAnyAddress() || (m_address != null && m_address.equals(other.m_address));
		boolean portMatches = other.m_port == 0 || other.m_port == m_port;
		return addressMatches && portMatches;
	}

	@Override
	public boolean isSameAs(IMCSConnectionAddress address)
	{
		return equals(address);
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == this)
			return true;
		if (!(o instanceof TCPIPAddress))
			return false;
		TCPIPAddress other = (TCPIPAddress) o;
		return m_port == other.m_port
				&& (m_address == null ? other.m_address == null : m_address.equals(other.m_address));
	}

	@Override
	public int hashCode()
	{
		// Uses the same two fields that equals compares, so equal addresses hash alike; a null
		// address counts as 0.
		return 31 * (m_address != null ? m_address.hashCode() : 0) + m_port;
	}

	@Override
	public String toString()
	{
		return (m_address != null ? m_address.getHostAddress() : "*") + ":" + m_port;
	}
}
