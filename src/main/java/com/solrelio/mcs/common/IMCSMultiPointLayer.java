package com.solrelio.mcs.common;

/**
 * A transport that holds many connections, each one a data layer between a local and a remote
 * address. Incoming connections are offered to the listeners, which take them with
 * {@link #createConnectionPoint}; the same call opens an outgoing connection.
 */
public interface IMCSMultiPointLayer
{
	IMCSDataLayer createConnectionPoint(IMCSConnectionAddress remoteAddress, IMCSConnectionAddress myAddress)
			throws MCSException;

	void registerNotification(IMCSMultiPointLayerNotification notification);

	void unregisterNotification(IMCSMultiPointLayerNotification notification);
}
