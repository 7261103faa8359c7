package com.solrelio.mcs.connectionmanager;

import com.solrelio.mcs.common.IMCSDataLayer;

/**
 * Events of one connection method: a peer connected (with its data layer), disconnected, or
 * failed to connect.
 */
public interface IConnectionMethodNotification
{
	boolean onDeviceConnected(ConnectionMethod method, PeerDevice device, IMCSDataLayer dataLayer);

	void onDeviceDisconnected(ConnectionMethod method, PeerDevice device);

	void onDeviceConnectFailed(ConnectionMethod method, PeerDevice device, EConnectionResult error);
}
