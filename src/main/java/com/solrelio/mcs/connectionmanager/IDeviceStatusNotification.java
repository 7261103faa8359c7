package com.solrelio.mcs.connectionmanager;

import com.solrelio.mcs.common.IMCSDataLayer;

/**
 * Device events that the connection manager passes to its listeners.
 */
public interface IDeviceStatusNotification
{
	boolean onDeviceConnected(PeerDevice peerDevice, IMCSDataLayer dataLayer);

	void onDeviceDisconnected(PeerDevice peerDevice);

	void onDeviceConnectFailed(PeerDevice peerDevice, EConnectionResult error);

	void onAutoconnectFailed(EConnectionResult error);

	boolean onFavoriteDeviceAvailable(PeerDevice peerDevice);
}
