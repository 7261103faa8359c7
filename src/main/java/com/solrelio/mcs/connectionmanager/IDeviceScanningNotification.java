package com.solrelio.mcs.connectionmanager;

/**
 * Progress of a device scan of a connection method.
 */
public interface IDeviceScanningNotification
{
	boolean onDeviceScanningBegin(String connMethodID);

	boolean onDeviceFound(PeerDevice device);

	void onDeviceLost(PeerDevice device);

	void onDeviceScanningEnd(String connMethodID);
}
