package com.solrelio.mcs.sockettransport;

import com.solrelio.mcs.common.MCSException;

import java.net.Socket;

/**
 * A {@link SocketLayer} built around a socket that is already connected.
 */
public class SocketTransportLayer extends SocketLayer
{
	public SocketTransportLayer(Socket socket) throws MCSException
	{
		if (socket == null || !socket.isConnected() || !attachSocket(socket))
			throw new MCSException("Socket is not connected");
	}
}
