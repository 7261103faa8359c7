package com.solrelio.mcs.common;

/**
 * Listener of a data layer: data is ready to be read with {@link IMCSDataLayer#readData}, or the
 * connection closed.
 */
public interface IMCSDataLayerNotification
{
	void onDataReceived(IMCSDataLayer dataLayer);

	void onConnectionClosed(IMCSDataLayer dataLayer);
}
