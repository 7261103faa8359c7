/*
 * Adapts a connected TCP socket to the stream data layer: attachSocket turns on TCP_NODELAY and
 * hands the socket's input and output streams, with the socket itself, to the inherited
 * attachStreams.
 */
package com.solrelio.mcs.sockettransport;

import com.solrelio.mcs.common.StreamDataLayer;
import com.solrelio.mcs.logger.MCSLogger;

import java.io.IOException;
import java.net.Socket;

/**
 * Data layer over a connected TCP socket.
 */
public class SocketLayer extends StreamDataLayer
{
	private static final String TAG = "SocketLayer";

	private Socket m_socket;

	public SocketLayer()
	{
	}

	/**
	 * Takes over a connected socket and starts reading from it.
	 */
	public synchronized boolean attachSocket(Socket socket)
	{
		// A null socket, or a second socket once one is attached, is refused with false.
		if (socket == null || m_socket != null)
			return false;
		try
		{
			socket.setTcpNoDelay(true);
			if (!attachStreams(socket.getInputStream(), socket.getOutputStream(), socket, "SocketLayer-read"))
				return false;
			// Recorded only after attachStreams succeeds, so a failed attach leaves the layer open
			// to another try.
			m_socket = socket;
			return true;
		}
		catch (IOException e)
		{
			MCSLogger.log(TAG, "attachSocket failed", e);
			return false;
		}
	}

	@Override
	public String toString()
	{
		Socket socket = m_socket;
		return "SocketLayer[" + (socket != null ? socket.getRemoteSocketAddress() : "unattached") + "]";
	}
}
