/*
 * Offers TCP connections to multi-point listeners. start binds a server socket and runs a daemon
 * accept thread. Each accepted socket waits in m_pending under its remote address while the
 * listeners are asked in turn, and createConnectionPoint claims it there and wraps it in a
 * SocketLayer. When no socket waits for that address, the same call connects out instead. The
 * limit given to start is checked against m_openConnections, which each created layer raises and
 * its close notification lowers.
 */
package com.solrelio.mcs.socketserver;

import com.solrelio.mcs.common.IMCSConnectionAddress;
import com.solrelio.mcs.common.IMCSConnectionClosedNotification;
import com.solrelio.mcs.common.IMCSDataLayer;
import com.solrelio.mcs.common.IMCSMultiPointLayer;
import com.solrelio.mcs.common.IMCSMultiPointLayerNotification;
import com.solrelio.mcs.common.MCSException;
import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.mcs.sockettransport.SocketLayer;
import com.solrelio.mcs.tcpip.TCPIPAddress;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TCP as a multi-point layer. Listening: each accepted socket is offered to the listeners, and
 * the one that takes it gets its {@link SocketLayer} from {@link #createConnectionPoint}; a
 * socket nobody takes is closed. The same call with a remote address that has no waiting
 * socket connects out to it.
 */
public class SocketServerLayer implements IMCSMultiPointLayer
{
	private static final String TAG = "SocketServerLayer";

	private final TCPIPAddress m_listenAddress;
	private final CopyOnWriteArrayList<IMCSMultiPointLayerNotification> m_notifications =
			new CopyOnWriteArrayList<IMCSMultiPointLayerNotification>();
	/**
	 * Holds accepted sockets only while the listeners are being asked, and is guarded by its own
	 * lock rather than this object's.
	 */
	private final Map<TCPIPAddress, Socket> m_pending = new HashMap<TCPIPAddress, Socket>();
	private ServerSocket m_serverSocket;
	private Thread m_acceptThread;
	private int m_maxConnections;
	private int m_openConnections;

	public SocketServerLayer(TCPIPAddress listenAddress) throws MCSException
	{
		if (listenAddress == null)
			throw new MCSException("No listen address");
		m_listenAddress = listenAddress;
	}

	/**
	 * Listens on the given port of the listen address; maxConnections below 1 means no limit.
	 */
	public synchronized boolean start(int port, int maxConnections)
	{
		// A second start while listening keeps the existing socket and limit, and reports success.
		if (isRunning())
			return true;
		try
		{
			final ServerSocket server = new ServerSocket();
			try
			{
				server.setReuseAddress(true);
				server.bind(new InetSocketAddress(m_listenAddress.getAddress(), port));
			}
			catch (IOException e)
			{
				// The unbound socket is closed before the error propagates, so a failed bind
				// leaves nothing open.
				server.close();
				throw e;
			}
			m_serverSocket = server;
			m_maxConnections = maxConnections;
			m_acceptThread = new Thread("SocketServerLayer-accept")
			{
				@Override
				public void run()
				{
					// The loop gets its own server reference, so it still ends when that socket
					// closes even after stop has nulled the field.
					acceptLoop(server);
				}
			};
			m_acceptThread.setDaemon(true);
			m_acceptThread.start();
			return true;
		}
		catch (IOException e)
		{
			MCSLogger.log(MCSLogger.eError, TAG, "listen failed on port " + port, e);
			return false;
		}
	}

	public synchronized boolean isRunning()
	{
		return m_serverSocket != null && !m_serverSocket.isClosed();
	}

	public void stop()
	{
		ServerSocket server;
		synchronized (this)
		{
			server = m_serverSocket;
			m_serverSocket = null;
		}
		if (server != null)
		{
			try
			{
				// Closing makes the blocked accept throw, which ends the accept loop; connections
				// that are already open stay up.
				server.close();
			}
			catch (IOException e)
			{
				// closed
			}
		}
	}

	private void acceptLoop(ServerSocket server)
	{
		while (!server.isClosed())
		{
			Socket socket;
			try
			{
				socket = server.accept();
			}
			catch (IOException e)
			{
				break;
			}
			synchronized (this)
			{
				// Over the limit, the socket is closed without asking any listener: with
				// maxConnections 2 and two layers open, a third client is dropped until one of
				// them closes.
				if (m_maxConnections > 0 && m_openConnections >= m_maxConnections)
				{
					closeQuietly(socket);
					continue;
				}
			}
			TCPIPAddress remote = new TCPIPAddress(socket.getInetAddress(), socket.getPort());
			TCPIPAddress mine = new TCPIPAddress(socket.getLocalAddress(), socket.getLocalPort());
			synchronized (m_pending)
			{
				// The socket is parked before the listeners are asked, so that
				// createConnectionPoint, called from inside newConnectionRequested, can find it.
				m_pending.put(remote, socket);
			}
			boolean taken = false;
			for (IMCSMultiPointLayerNotification n : m_notifications)
			{
				if (n.newConnectionRequested(this, remote, mine, null))
				{
					taken = true;
					break;
				}
			}
			synchronized (m_pending)
			{
				// The entry is removed in every case, so m_pending keeps no socket past the round;
				// a socket that every listener refused is closed.
				Socket left = m_pending.remove(remote);
				if (!taken && left != null)
					closeQuietly(left);
			}
		}
	}

	@Override
	public IMCSDataLayer createConnectionPoint(final IMCSConnectionAddress remoteAddress,
			final IMCSConnectionAddress myAddress) throws MCSException
	{
		if (!(remoteAddress instanceof TCPIPAddress))
			throw new MCSException("Not a TCP/IP address: " + remoteAddress);
		Socket socket;
		synchronized (m_pending)
		{
			socket = m_pending.remove(remoteAddress);
		}
		// No parked socket for this address means an outgoing connection, which blocks until it
		// connects or fails.
		if (socket == null)
		{
			TCPIPAddress remote = (TCPIPAddress) remoteAddress;
			try
			{
				socket = new Socket(remote.getAddress(), remote.getPort());
			}
			catch (IOException e)
			{
				throw new MCSException("Cannot connect to " + remote, e);
			}
		}
		SocketLayer layer = new SocketLayer();
		if (!layer.attachSocket(socket))
		{
			closeQuietly(socket);
			throw new MCSException("Cannot use socket to " + remoteAddress);
		}
		synchronized (this)
		{
			// The count is raised here rather than on accept, so outgoing connections also count
			// toward the listen limit.
			m_openConnections++;
		}
		layer.registerCloseNotification(new IMCSConnectionClosedNotification()
		{
			@Override
			public void onConnectionClosed(IMCSDataLayer closed)
			{
				synchronized (SocketServerLayer.this)
				{
					m_openConnections--;
				}
				for (IMCSMultiPointLayerNotification n : m_notifications)
				{
					// Listeners hear of the close with the addresses given when the layer was
					// created.
					n.onConnectionClosed(closed, myAddress, remoteAddress);
				}
			}
		});
		return layer;
	}

	@Override
	public void registerNotification(IMCSMultiPointLayerNotification notification)
	{
		m_notifications.addIfAbsent(notification);
	}

	@Override
	public void unregisterNotification(IMCSMultiPointLayerNotification notification)
	{
		m_notifications.remove(notification);
	}

	private static void closeQuietly(Socket socket)
	{
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			// closed
		}
	}
}
