package com.solrelio.mcs.http.android;

import com.solrelio.mcs.common.MCSException;
import com.solrelio.mcs.http.IRequestHandler;
import com.solrelio.mcs.socketserver.SocketServerLayer;
import com.solrelio.mcs.tcpip.TCPIPAddress;

/**
 * <p>
 * Title: HttpServer
 * </p>
 * 
 * <p>
 * Description: Extends the server socket layer and adds an HTTP layer.
 * </p>
 */
public class HttpServer extends SocketServerLayer {

	/** The default HTTP port to listen on. */
	private static final int DEFAULT_LISTEN_PORT = 7070;

	/** The attached HTTP layer. */
	private HttpLayer m_httpLayer;

	/**
	 * A bean class container for the HTTP layer options. Currently only the listen port is needed.
	 */
	public static class HttpServerOptions {

		/** The HTTP port to listen on. */
		public int m_httpListenPort = DEFAULT_LISTEN_PORT;
	}

	/**
	 * Cpnstructor for the HTTP server.
	 * 
	 * @param listenAddress Listen address. Should be TCPIPAddress because an HTTP connection is always
	 *            a TCP/IP connection!
	 * 
	 * @throws MCSException If the server layer cannot be created.
	 */
	public HttpServer(TCPIPAddress listenAddress) throws MCSException {
		// The listen address is passed to both the socket server and the HTTP layer created below.
		super(listenAddress);
		// create the HTTP server
		m_httpLayer = new HttpLayer(listenAddress, this);
	}

	/**
	 * Returns true if the HTTP server is started and running.
	 * 
	 * @return True if the HTTP server is started and running.
	 */
	public boolean isServerStarted() {
		// Reports the state of the underlying socket server layer.
		return super.isRunning();
	}

	/**
	 * Registers an HTTP handler. Each handler should process only URL's targeted for it!
	 * 
	 * @param handler The handler to register.
	 */
	public void registerHandler(IRequestHandler handler) {
		// Every registered handler gets a chance at requests, so each one must ignore URLs that
		// are not meant for it.
		m_httpLayer.registerHandler(handler);
	}

	/**
	 * Starts the HTTP server with the given options. Returns the current status of the server (true if
	 * OK, false on error).
	 * 
	 * @param options HTTP server options (only the listen port is currently in them).
	 * @return The current status of the HTTP server (true if OK, false on error).
	 */
	public boolean startServer(HttpServerOptions options) {
		// The port comes from the options, 7070 unless changed, not from the constructor's
		// address.
		return super.start(options.m_httpListenPort, -1);
	}

	/**
	 * Stops the server.
	 */
	public void stopServer() {
		// The socket server is stopped before the HTTP layer is terminated.
		super.stop();
		m_httpLayer.terminate();
	}

	/**
	 * Removes the given handler from the HTTP server.
	 * 
	 * @param handler The handler to remove.
	 */
	public void unregisterHandler(IRequestHandler handler) {
		m_httpLayer.unregisterHandler(handler);
	}
}
