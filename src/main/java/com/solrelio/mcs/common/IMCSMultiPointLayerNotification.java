package com.solrelio.mcs.common;

/**
 * Listener of a multi-point layer: a peer asks for a connection (return true after taking it
 * with createConnectionPoint), or a connection closed.
 */
public interface IMCSMultiPointLayerNotification
{
	boolean newConnectionRequested(IMCSMultiPointLayer multiPointLayer, IMCSConnectionAddress connectionAddress,
			IMCSConnectionAddress myAddress, byte[] connectionParams);

	void onConnectionClosed(IMCSDataLayer connectionLayer, IMCSConnectionAddress myAddress,
			IMCSConnectionAddress remoteAddress);
}
