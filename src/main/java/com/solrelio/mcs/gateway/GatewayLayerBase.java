package com.solrelio.mcs.gateway;

import com.solrelio.mcs.common.IMCSConnectionAddress;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the gateways that pass connections between the head unit's transport and local
 * services. An address on the exception list is not passed on: a local endpoint (a stream
 * connection opened by an app) takes it directly.
 */
public abstract class GatewayLayerBase
{
	private final CopyOnWriteArrayList<IMCSConnectionAddress> m_exceptions =
			new CopyOnWriteArrayList<IMCSConnectionAddress>();

	public void addException(IMCSConnectionAddress address)
	{
		m_exceptions.addIfAbsent(address);
	}

	public void removeException(IMCSConnectionAddress address)
	{
		m_exceptions.remove(address);
	}

	/** True when connections to this address are handled directly rather than passed on. */
	public boolean isException(IMCSConnectionAddress address)
	{
		for (IMCSConnectionAddress exception : m_exceptions)
		{
			if (address.isSameAs(exception) || address.isSubsetOf(exception))
				return true;
		}
		return false;
	}
}
