/*
 * Accepts incoming TCP connections on a fixed port and can announce the server over UDP broadcast
 * so peers can find it. scanDevices starts an AcceptThread and the broadcast thread. Each accepted
 * socket is stored in a map keyed by a PeerDevice built from its remote "host:port" and reported
 * through the scanning notification. connectDevice later looks that socket up, wraps it in a
 * SocketLayer and registers it with the base class, keeping at most one SocketLayer open at a
 * time. stop and stopScan close the data layer, cancel the accept thread and stop the broadcaster.
 */
package com.solrelio.mcs.connectionmethods;

import com.solrelio.mcs.common.IMCSConnectionAddress;
import com.solrelio.mcs.connectionmanager.ConnectionMethod;
import com.solrelio.mcs.connectionmanager.IDeviceScanningNotification;
import com.solrelio.mcs.connectionmanager.PeerDevice;
import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.mcs.sockettransport.SocketLayer;
import com.solrelio.mcs.tcpip.TCPIPAddress;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerSocketConnectionMethod extends ConnectionMethod {
	private final InetAddress m_broadcastAddress;
	private final boolean m_isBroadcastingEnabled;
	private final int m_broadcastPort;
	private final String m_serverName;
	/**
	 * Milliseconds the broadcast thread sleeps after each successful send, so announcements go out
	 * about once per second.
	 */
	private final int DEFAULT_SLEEP_INTERVAL = 1000;
	private Thread m_broadcastThread = null;

	public int m_listenPort;
	public IDeviceScanningNotification m_notification;
	private AcceptThread m_acceptThread;
	public SocketLayer m_dataLayer;
	/**
	 * Written by the accept thread and read by connectDevice on the caller's thread, hence the
	 * concurrent map; lookups depend on PeerDevice.equals because keys are rebuilt on every call.
	 */
	private Map<PeerDevice, Socket> m_socketMap = new ConcurrentHashMap<PeerDevice, Socket>();

	private boolean m_isRunning;

	/**
	 * Stays empty until prepareSocket binds the listening socket; it is set on the accept thread.
	 */
	private String m_listeningString = "";

	public String getListeningString() {
		return m_listeningString;
	}

	public ServerSocketConnectionMethod(int listenPort, String serverName,
			InetAddress broadcastAddress, int broadcastPort,
			boolean isBroadcastEnabled) {
		m_listenPort = listenPort;
		m_broadcastAddress = broadcastAddress;
		m_broadcastPort = broadcastPort;
		m_serverName = serverName;
		m_isBroadcastingEnabled = isBroadcastEnabled;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	/**
	 * Every call builds a new descriptor, marked authorized and not favorite, with empty settings
	 * and this method's ID; only the address string differs between peers.
	 */
	private PeerDevice getPeerDevice(String address) {
		PeerDevice peerDevice = new PeerDevice();
		peerDevice.setName(getDeviceName());
		peerDevice.setAddress(address);
		peerDevice.setFavorite(false);
		peerDevice.setAuthorized(true);
		peerDevice.setSettings("");
		peerDevice.setConnMethodID(getConnectionMethodID());
		return peerDevice;
	}

	private static final String SYSTEM_NAME = "ServerSocket";

	/**
	 * Only logs; listening and broadcasting begin in scanDevices, not here.
	 */
	@Override
	public synchronized boolean start() {
		MCSLogger.log(MCSLogger.eDebug, TAG, "START");
		return true;
	}

	@Override
	public synchronized void stop() {
		MCSLogger.log(MCSLogger.eDebug, TAG, "stop");
		m_isRunning = false;
		stopNetworkBroadcasting();

		if (m_dataLayer != null) {
			m_dataLayer.closeConnection();
			m_dataLayer = null;
		}

		if (m_acceptThread != null) {
			m_acceptThread.cancel();
			m_acceptThread = null;
		}
	}

	public String getDeviceName() {
		return m_deviceName;
	}

	private String m_deviceName = "Network";

	private static final String TAG = "ServerSocketConnectionMethod";

	/**
	 * Any previous data layer is closed before the new one replaces it, so only the latest
	 * connection stays open. The peer is registered with the base class under the remote host
	 * address, a colon and the remote port.
	 */
	private synchronized void onConnectionEstablished(Socket connection) {
		MCSLogger.log(MCSLogger.eDebug, TAG, "Established connection with "
				+ connection.getRemoteSocketAddress().toString());

		SocketLayer dataLayer = new SocketLayer();
		dataLayer.attachSocket(connection);
		dataLayer.registerCloseNotification(this);

		if (m_dataLayer != null)
			m_dataLayer.closeConnection();
		m_dataLayer = dataLayer;

		String remoteAddr = connection.getInetAddress().getHostAddress() + ":"
				+ connection.getPort();
		PeerDevice peerDevice = getPeerDevice(remoteAddr);
		addConnection(peerDevice, dataLayer);
	}

	private void onConnectionFailed(PeerDevice peerDevice) {
		super.onConnectFailed(peerDevice);
	}

	/**
	 * Binds the listening socket once, then loops on accept until cancel() sets the flag and
	 * closes the socket.
	 */
	public class AcceptThread extends Thread {
		private ServerSocket m_listenSocket = null;
		private boolean m_canceled = false;

		public AcceptThread() {
			setName("Socket AcceptThread");
		}

		private boolean prepareSocket() {
			MCSLogger.log(TAG, "prepareSocket(): ");
			try {
				// The single-argument ServerSocket binds to the wildcard address, so the listening
				// string shows the wildcard host plus the configured port.
				m_listenSocket = new ServerSocket(m_listenPort);
				m_listeningString = m_listenSocket.getInetAddress()
						.getHostAddress()
						+ ":"
						+ Integer.toString(m_listenPort);
				MCSLogger.log(MCSLogger.eDebug, TAG,
						"Listening as " + m_listeningString);
				return true;
			} catch (IOException e) {
				MCSLogger.log(MCSLogger.eError, TAG, "listen() failed", e);
				m_listenSocket = null;
				return false;
			}
		}

		/**
		 * Blocks in accept() until a client connects, or until cancel() closes the socket, which
		 * makes accept throw; that exception is logged here and the loop then checks the canceled
		 * flag.
		 */
		private void acceptConnection() {
			MCSLogger.log(TAG, "acceptConnection(): ");
			MCSLogger.log(MCSLogger.eDebug, TAG, "AcceptThread BEGIN");

			try {
				Socket socket = m_listenSocket.accept();

				String connectedAddress = socket.getInetAddress()
						.getHostAddress();
				int connectedPort = socket.getPort();

				// The new socket is stored under a fresh "host:port" PeerDevice. The listener gets
				// a separate but equal descriptor, which connectDevice can later use to find this
				// socket.
				if (!m_socketMap.containsValue(socket)) {
					m_socketMap.put(getPeerDevice(connectedAddress + ":"
							+ connectedPort), socket);
				}

				if (m_notification != null) {
					m_notification
							.onDeviceFound(getPeerDevice(connectedAddress
									+ ":" + connectedPort));
				}
			} catch (IOException e) {
				MCSLogger.log(TAG, "AcceptThread: accept() failed", e);
			}
			MCSLogger.log(MCSLogger.eDebug, TAG, "AcceptThread END");
		}

		@Override
		public void run() {
			MCSLogger.log(TAG, "run(): ");

			if (!prepareSocket())
				return;

			// Each pass blocks in accept while the socket is open; cancel() from another thread
			// both closes the socket and ends the loop.
			while (!m_canceled) {
				if (!m_listenSocket.isClosed())
					acceptConnection();
			}
			// Release the listening socket in case it was opened after cancel()
			cancel();
		}

		/**
		 * Called from other threads. Closing the listening socket is what unblocks a pending
		 * accept().
		 */
		public void cancel() {
			MCSLogger.log(TAG, "cancel(): ");

			m_canceled = true;
			MCSLogger.log(MCSLogger.eDebug, TAG, "cancel " + this);
			try {
				if (m_listenSocket != null)
					m_listenSocket.close();
			} catch (IOException e) {
				MCSLogger.log(TAG,
						"AcceptThread: close() on listening socket failed!", e);
			}
		}
	}

	/**
	 * A null notification returns true without starting anything. The accept thread is created
	 * only if none exists, but the notification is replaced on every call. Broadcasting is
	 * restarted outside the lock.
	 */
	@Override
	public boolean scanDevices(IDeviceScanningNotification notification,
			boolean showAll) {
		MCSLogger.log(TAG, "scanDevices(): ");
		if (notification == null)
			return true;

		synchronized (this) {
			m_notification = notification;
			if (m_acceptThread == null) {
				m_acceptThread = new AcceptThread();
				m_acceptThread.start();
			}

			m_isRunning = true;
		}

		startNetworkBroadcasting();
		notification.onDeviceScanningBegin(getConnectionMethodID());

		return true;
	}

	@Override
	public boolean stopScan() {
		synchronized (this) {
			m_isRunning = false;

			if (m_dataLayer != null) {
				m_dataLayer.closeConnection();
				m_dataLayer = null;
			}
			if (m_acceptThread != null) {
				m_acceptThread.cancel();
				m_acceptThread = null;
			}
		}
		stopNetworkBroadcasting();
		if (m_notification != null)
			m_notification.onDeviceScanningEnd(getConnectionMethodID());

		return true;
	}

	@Override
	public boolean connectDevice(PeerDevice device) {
		Socket socket = null;
		// Linear search using PeerDevice.equals. The descriptor passed in only needs to equal the
		// one built at accept time.
		for (Map.Entry<PeerDevice, Socket> entry : m_socketMap.entrySet()) {
			if (entry.getKey().equals(device)) {
				socket = entry.getValue();
				break;
			}
		}
		if (socket != null) {
			onConnectionEstablished(socket);
			return true;
		}

		return false;
	}

	@Override
	public boolean disconnectDevice(PeerDevice device) {
		boolean disconnected = removeConnection(device);
		// Clears the whole map, not just this peer, so any peer found earlier must be accepted
		// again before connectDevice can find it.
		m_socketMap.clear();
		return disconnected;
	}

	@Override
	public boolean authorizeDevice(PeerDevice device, String deviceName) {
		return device.getConnectionMethodID().equals(getConnectionMethodID());
	}

	@Override
	public boolean deauthorizeDevice(PeerDevice device) {
		return device.getConnectionMethodID().equals(getConnectionMethodID());
	}

	@Override
	public String getConnectionMethodID() {

		return ServerSocketConnectionMethod.ID;
	}

	public static final String ID = SYSTEM_NAME;

	@Override
	public String getSystemName() {
		return SYSTEM_NAME;
	}

	private static final boolean DEBUG = true;

	/**
	 * Returns null for a null address or any type other than TCPIPAddress. Otherwise it builds a
	 * descriptor with an empty name, this system name and "host:port".
	 */
	@Override
	public PeerDevice getDeviceForAddress(IMCSConnectionAddress address) {
		if (address == null || !(address instanceof TCPIPAddress)) {
			MCSLogger.log(TAG, "getDeviceForAddress: invalid address: "
					+ address);
			return null;
		}

		TCPIPAddress addr = (TCPIPAddress) address;
		InetAddress inetAddress = addr.getAddress();
		int port = addr.getPort();
		String straddr = inetAddress.getHostAddress() + ":" + port;

		return new PeerDevice("", getSystemName(), straddr);
	}

	/**
	 * Payload is the server name, a comma and the listen port, with any colon in it turned into a
	 * comma. For example, name "srv" and port 8080 give "srv,8080". The bytes use the platform
	 * default charset. A null broadcast address falls back to the limited broadcast address.
	 */
	private DatagramPacket createBroadcastPacket() throws Exception {
		MCSLogger.log(TAG, "createBroadcastPacket(): ");
		InetAddress broadcastAddress = m_broadcastAddress;
		if (broadcastAddress == null) {
			broadcastAddress = InetAddress.getByName("255.255.255.255");
		}

		String stringData = m_serverName + "," + m_listenPort;
		if (stringData == null)
			stringData = "";
		else
			stringData = stringData.replace(':', ',');
		byte[] byteData = stringData.getBytes();

		return new DatagramPacket(byteData, byteData.length, broadcastAddress,
				m_broadcastPort);
	}

	/**
	 * Skipped when broadcasting is disabled, the name is null or the port is not positive. Any
	 * existing broadcaster is stopped first, so a repeat scan does not leave two running.
	 */
	private void startNetworkBroadcasting() {
		MCSLogger.log(TAG, "startNetworkBroadcasting(): ");
		if (!m_isBroadcastingEnabled || m_serverName == null
				|| m_broadcastPort <= 0)
			return;

		stopNetworkBroadcasting();
		// Periodically announces the server name and listening port over UDP
		m_broadcastThread = new Thread() {
			// Set by the overridden interrupt(), so the loop still stops if something clears the
			// thread's interrupt status.
			private volatile boolean m_isStopped = false;

			@Override
			public void interrupt() {
				m_isStopped = true;
				super.interrupt();
			}

			@Override
			public void run() {
				MCSLogger.log(TAG, "startNetworkBroadcasting run(): ");
				DatagramSocket udpSocket = null;
				String curDeviceName = null;
				DatagramPacket packet = null;

				try {
					while (!isInterrupted() && !m_isStopped) {
						try {
							// A new socket is bound to the broadcast port on every pass and closed
							// after the send. A SocketException, for example when binding fails,
							// closes the socket, logs, and retries after 250 ms.
							udpSocket = new DatagramSocket(m_broadcastPort);
							udpSocket.setBroadcast(true);

							// Compares by reference. curDeviceName starts null, so the packet is
							// built on the first pass; because m_serverName is final, it is built
							// only once.
							if (curDeviceName != m_serverName) {
								curDeviceName = m_serverName;
								packet = createBroadcastPacket();
							}
							udpSocket.send(packet);
							udpSocket.close();
							udpSocket = null;
							Thread.sleep(DEFAULT_SLEEP_INTERVAL);
						} catch (SocketException e) {
							if (udpSocket != null) {
								udpSocket.close();
								udpSocket = null;
							}
							MCSLogger.log("ServerBroadcasting", e.toString());
							Thread.sleep(250);
						}
					}
				} catch (InterruptedException e) {
					// interrupted: stop broadcasting
				} catch (Exception e) {
					MCSLogger.log("ServerBroadcasting", e.toString());
				}

				if (udpSocket != null) {
					udpSocket.close();
				}
			}
		};
		m_broadcastThread.start();
	}

	/**
	 * Interrupts the thread and drops the reference without waiting for it to finish.
	 */
	private void stopNetworkBroadcasting() {
		MCSLogger.log(TAG, "stopNetworkBroadcasting(): ");
		if (m_broadcastThread != null) {
			m_broadcastThread.interrupt();
			m_broadcastThread = null;
		}
	}
}
