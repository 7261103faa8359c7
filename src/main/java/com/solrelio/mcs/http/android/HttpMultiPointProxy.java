package com.solrelio.mcs.http.android;

import android.util.SparseArray;

import com.solrelio.mcs.common.IMCSConnectionAddress;
import com.solrelio.mcs.common.IMCSMultiPointLayer;
import com.solrelio.mcs.common.IResolveAddress;
import com.solrelio.mcs.common.IResolveAddressCompletedNotification;
import com.solrelio.mcs.common.MCSException;
import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.mcs.sockettransport.SocketChannelTransportLayer;
import com.solrelio.mcs.sockettransport.SocketLayer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title: HttpMultiPointProxy
 * </p>
 * 
 * <p>
 * Description: End of the HTTP proxy. Is the server socket and just bridges all connections to the
 * main multipoint layer.
 * </p>
 */
public class HttpMultiPointProxy implements IResolveAddressCompletedNotification {

	/**
	 * Log tag shared by the proxy and its accept thread.
	 */
	private static final String TAG = "HttpMultiPointProxy";

	/**
	 * The default listen port for the Proxy server socket. {@value} .
	 */
	public static final int DEFAULT_LISTEN_PORT = 6666;

	/** Main thread that listens for incoming connections. */
	private AcceptThread m_acceptThread;

	/** The port to listen for incoming connection. */
	private int m_listenPort = DEFAULT_LISTEN_PORT;

	/** Holds pending address lookup requests that should fair after the request is processed. */
	private SparseArray<IResolveAddressCompletedNotification> m_resolveAddressRequests =
			new SparseArray<IResolveAddressCompletedNotification>();

	/** The list of all active proxy connections. */
	private List<ProxyConnection> m_activeConnections = new ArrayList<ProxyConnection>();

	/** The address resolver used for address lookups. */
	private IResolveAddress m_resolver;

	/** The main multipoint layer. */
	private IMCSMultiPointLayer m_multiPointLayer;

	/** Cache to look for previously looked for addresses. */
	private Map<String, IMCSConnectionAddress> m_lookUpCache = new HashMap<String, IMCSConnectionAddress>();

	/**
	 * Constructor for the HTTP proxy that listens for HTTP connections on the default port.
	 */
	public HttpMultiPointProxy() {
	}

	/**
	 * Constructor for the HTTP proxy that listens for HTTP connections on the given port.
	 * 
	 * @param listenPort The port to listen to for HTTP connections.
	 */
	public HttpMultiPointProxy(int listenPort) {
		// Takes effect only on the next start(), because the port is bound when the accept thread
		// is created.
		m_listenPort = listenPort;
	}

	/**
	 * Sets the address resolver that should be used to look for MCS addresses before connecting to a
	 * remote entity.
	 * 
	 * @param resolver The address resolver.
	 */
	public void setAddressResolver(IResolveAddress resolver) {
		// The old resolver is unregistered before the swap so it stops delivering completions
		// here. Passing null detaches the proxy, and later lookups then miss the cache and return
		// -1.
		if (m_resolver != null) {
			m_resolver.UnregisterNotification(this);
		}

		m_resolver = resolver;

		if (m_resolver != null) {
			// register new one
			m_resolver.RegisterNotification(this);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void OnResolveAddressCompleted(int iRequestIndex, String sForWebPage,
			IMCSConnectionAddress hostAddress) {

		// Only successful lookups are cached. A null result is still forwarded, but the next
		// request for that page asks the resolver again.
		if (hostAddress != null) {
			synchronized (this) {
				m_lookUpCache.put(sForWebPage, hostAddress);
			}
		}

		// The listener is taken out under the lock but called outside it, so a callback that
		// re-enters the proxy cannot deadlock. If the request was cancelled or never registered,
		// nothing is called.
		IResolveAddressCompletedNotification notification;
		synchronized (this) {
			notification = m_resolveAddressRequests.get(iRequestIndex);
			m_resolveAddressRequests.remove(iRequestIndex);
		}

		if (notification != null) {
			notification.OnResolveAddressCompleted(iRequestIndex, sForWebPage, hostAddress);
		}
	}

	/**
	 * Cancels the address look up with the given request ID.
	 * 
	 * @param iRequestIndex Request ID of the look up to cancel.
	 */
	public void cancelAddressLookUp(int iRequestIndex) {
		// Cancelling only drops the listener; the resolver still completes, and a successful
		// result is still cached.
		synchronized (this) {
			m_resolveAddressRequests.remove(iRequestIndex);
		}
	}

	/**
	 * Returns the main MultiPoint layer that handles all the connections.
	 * 
	 * @return The main MultiPoint layer that handles all the connections.
	 */
	public IMCSMultiPointLayer getMultiPointLayer() {
		return m_multiPointLayer;
	}

	/**
	 * Sets the main MultiPoint layer that handles all the connections. This must to be set.
	 * 
	 * @param layer The main MultiPoint layer that handles all the connections.
	 */
	public void setMultiPointLayer(IMCSMultiPointLayer layer) {
		m_multiPointLayer = layer;
	}

	/**
	 * Called by proxy connection instances when they are closed. Removes the connection from the
	 * active connections list.
	 * 
	 * @param conn The connection that closed.
	 */
	public void onConnectionClosed(ProxyConnection conn) {
		// Called from connection code; stop() removes each entry before closing it, so this may
		// find nothing to remove.
		synchronized (this) {
			m_activeConnections.remove(conn);
		}
	}

	/**
	 * Called when a new HTTP connection is established on the server socket. Creates a socket layer
	 * and a proxy connection to transport data between the client connection and the main multipoint
	 * layer.
	 * 
	 * @param sock The incoming socket.
	 */
	public void onConnectionEstablished(Socket sock) {

		SocketLayer sl = new SocketLayer();
		sl.attachSocket(sock);
		ProxyConnection conn = new ProxyConnection(sl, m_multiPointLayer, this);
		synchronized (this) {
			m_activeConnections.add(conn);
		}
	}

	/**
	 * Called when a new HTTP connection is established on the server socket. Creates a socket layer
	 * and a proxy connection to transport data between the client connection and the main multipoint
	 * layer.
	 * 
	 * @param sock The incoming socket.
	 */
	public void onConnectionEstablished(SocketChannel sock) {

		// On failure the error is only logged and no proxy connection is added for this channel.
		try {
			// make the socket non-blocking
			sock.configureBlocking(false);

			// create a socket channel transport layer and attach the socket channel to it
			SocketChannelTransportLayer sl = new SocketChannelTransportLayer(sock);

			// instantiate a new proxy connection
			ProxyConnection conn = new ProxyConnection(sl, m_multiPointLayer, this);

			// add the new connection to the collection of active connections
			synchronized (this) {
				m_activeConnections.add(conn);
			}

		} catch (MCSException e) {
			MCSLogger.log(TAG, "onConnectionEstablished() ex=", e);
		} catch (IOException e) {
			MCSLogger.log(TAG, "onConnectionEstablished() ex=", e);
		}
	}

	/**
	 * Requests an address lookup. Calls the attached resolver to look for the address.
	 * 
	 * @param sForWebPage The name to look for.
	 * @param notification The listener who should be notified when the request is processed.
	 * @return The request ID (used for canceling operation).
	 */
	public int requestAddressLookUp(String sForWebPage,
			IResolveAddressCompletedNotification notification) {
		// A cache hit calls the listener at once on the caller's thread and returns 0, before the
		// caller has the ID.
		IMCSConnectionAddress addr;
		synchronized (this) {
			addr = m_lookUpCache.get(sForWebPage);
		}

		if (addr != null) {
			notification.OnResolveAddressCompleted(0, sForWebPage, addr);
			return 0;
		} else if (m_resolver != null) {
			// The listener is stored under the resolver's ID, which OnResolveAddressCompleted uses
			// to find it.
			int reqId = m_resolver.SendResolveAddressRequest(sForWebPage);
			synchronized (this) {
				m_resolveAddressRequests.put(reqId, notification);
			}
			return reqId;
		} else {
			MCSLogger.log(TAG, "requestAddressLookUp() -> no resolver!");
			// -1 means no lookup was started and the listener will never be called.
			return -1;
		}
	}

	/**
	 * Starts the HTTP proxy by listening on the given port. Returns false on error.
	 * 
	 * @return True if started, false if failed.
	 */
	public synchronized boolean start() {
		MCSLogger.log(TAG, "HTTP Proxy start!");
		boolean result = true;
		// start the accept thread
		try {
			// A live accept thread is reused, so repeated start() calls don't bind the port twice.
			if (m_acceptThread == null || !m_acceptThread.isAlive()) {
				// The constructor binds the port, so a port already in use surfaces here as
				// IOException and start() returns false.
				AcceptThread acceptThread = new AcceptThread(m_listenPort);
				acceptThread.start();
				m_acceptThread = acceptThread;
			}
		} catch (IOException e) {
			MCSLogger.log(TAG, "Proxy Start exception:", e);
			result = false;
		}

		return result;
	}

	/**
	 * Stops the HTTP proxy.
	 */
	public synchronized void stop() {
		MCSLogger.log(TAG, "HTTP Proxy stop!");
		// stop the accept thread
		if (m_acceptThread != null) {
			// The overridden interrupt() closes the server channel, which makes the blocking
			// accept() throw and ends the run loop.
			m_acceptThread.interrupt();
			m_acceptThread = null;
		}

		// Each connection leaves the list before it is closed, so the loop ends even if closing
		// re-enters onConnectionClosed.
		while (!m_activeConnections.isEmpty()) {
			ProxyConnection connection = m_activeConnections.remove(0);
			connection.closeConnection();
		}
		m_activeConnections.clear();
	}

	/**
	 * Accept Thread. Listens for incoming HTTP connections.
	 * 
	 */
	public class AcceptThread extends Thread {
		private final ServerSocketChannel m_serverSocket;
		private final int m_listenPort;

		public AcceptThread(int port) throws IOException {
			setName("HttpProxyAcceptThread");
			m_listenPort = port;
			m_serverSocket = ServerSocketChannel.open();
			// Binds on all local interfaces. The channel stays in blocking mode, so accept() waits
			// for a client.
			m_serverSocket.socket().bind(new InetSocketAddress(port));
		}

		@Override
		public void interrupt() {
			if (m_serverSocket != null) {
				try {
					m_serverSocket.close();
				} catch (IOException e) {
					// nothing else we can do we are terminating
				}
			}
			super.interrupt();
		}

		// This gets called when the thread gets spawned...
		public void run() {
			final ServerSocketChannel serverSocket = m_serverSocket;
			MCSLogger.log(TAG, "HttpProxyAcceptThread Started listening on port " + m_listenPort);
			if (serverSocket != null) {
				try {
					// Ends when the thread is interrupted or accept() throws, including after
					// stop() closes the channel.
					while (!isInterrupted()) {
						SocketChannel socket = serverSocket.accept();
						onConnectionEstablished(socket);
					}
				} catch (IOException e) {
					MCSLogger.log(TAG, " HttpProxyAcceptThread: error!", e);
				} finally {
					try {
						// Always closes the channel, whichever way the loop ended, so the port is
						// freed.
						serverSocket.close();
					} catch (IOException e) {
						// nothing else we can do we are terminating
					}
				}
				MCSLogger.log(TAG, "HttpProxyAcceptThread: END");
			} else {
				MCSLogger.log(TAG, "HttpProxyAcceptThread: No server socket!");
			}
		}
	};
}
