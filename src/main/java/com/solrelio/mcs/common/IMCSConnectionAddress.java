package com.solrelio.mcs.common;

/**
 * Address of a peer on some transport (TCP/IP endpoint, USB device ...).
 */
public interface IMCSConnectionAddress
{
	boolean isSubsetOf(IMCSConnectionAddress address);

	boolean isSameAs(IMCSConnectionAddress address);
}
