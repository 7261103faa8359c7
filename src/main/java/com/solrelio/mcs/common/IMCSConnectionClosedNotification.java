package com.solrelio.mcs.common;

/**
 * Told when a data layer's connection has closed.
 */
public interface IMCSConnectionClosedNotification
{
	void onConnectionClosed(IMCSDataLayer layer);
}
