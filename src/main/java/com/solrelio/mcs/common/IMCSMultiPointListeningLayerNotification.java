package com.solrelio.mcs.common;

import java.nio.channels.SocketChannel;

/**
 * Listener that also takes raw socket channels accepted on a listening address.
 */
public interface IMCSMultiPointListeningLayerNotification extends IMCSMultiPointLayerNotification
{
	void newListeningConnectionRequested(SocketChannel socketChannel, IMCSConnectionAddress myAddress);
}
