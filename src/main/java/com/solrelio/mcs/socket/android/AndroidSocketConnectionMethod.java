/*
 * Provides a plain TCP connection method. start() launches an AcceptThread that binds a
 * ServerSocket on m_listenPort and accepts peers one after another, while connectDevice() checks a
 * dotted IPv4 address and port and dials out on a ConnectThread. Both paths meet in
 * onConnectionEstablished, which wraps the socket in a SocketLayer, closes any earlier layer and
 * registers the peer with the base class through addConnection. m_state moves through LISTEN,
 * CONNECTING and CONNECTED, and stop() closes the current layer and cancels the accept thread.
 */
package com.solrelio.mcs.socket.android;

import com.solrelio.mcs.common.IMCSConnectionAddress;
import com.solrelio.mcs.connectionmanager.ConnectionMethod;
import com.solrelio.mcs.connectionmanager.IDeviceScanningNotification;
import com.solrelio.mcs.connectionmanager.PeerDevice;
import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.mcs.sockettransport.SocketLayer;
import com.solrelio.mcs.tcpip.TCPIPAddress;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class AndroidSocketConnectionMethod extends ConnectionMethod
{
    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0; // we're doing nothing
    public static final int STATE_LISTEN = 1; // now listening for incoming
                                              // connections
    @Deprecated
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing
                                                  // connection
    @Deprecated
    public static final int STATE_CONNECTED = 3; // now connected to a remote
                                                 // device

    private static final String SYSTEM_NAME = "Socket";
    /**
     * Returned by getConnectionMethodID; connectDevice, authorizeDevice and deauthorizeDevice
     * accept only peers whose method ID equals it.
     */
    public static final String ID = SYSTEM_NAME;
    private static final String TAG = "SocketConnectionMethod";

    private static final boolean DEBUG = true;

    public int m_listenPort;
    private int m_state;
    /**
     * Set by start() and cleared by stop(); a failed connect or a disconnect falls back to
     * STATE_LISTEN only while it is true, otherwise to STATE_NONE.
     */
    private boolean m_isRunning;
    /**
     * Filled by AcceptThread.prepareSocket as host:port once the server socket is bound; it stays
     * empty if binding fails.
     */
    private String m_listeningString = "";
    private String m_deviceName = "Network";

    /**
     * Holds at most one SocketLayer: each new connection closes and replaces the previous one.
     */
    public SocketLayer m_dataLayer;
    private AcceptThread m_acceptThread;

    public AndroidSocketConnectionMethod(int listeningPort) {
        m_listenPort = listeningPort;
        m_state = STATE_NONE;
    }

    /**
     * Builds the peer record for a connected socket: named after m_deviceName, already authorized,
     * not a favorite, with empty settings.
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

    /**
     * Synchronized because the accept thread and any connect thread can both call it, and the swap
     * of m_dataLayer must not interleave.
     */
    private synchronized void onConnectionEstablished(Socket socket) {
        MCSLogger.log(
            MCSLogger.eDebug, TAG, "Established connection with "
                + socket.getRemoteSocketAddress().toString());

        setState(STATE_CONNECTED);

        SocketLayer dataLayer = new SocketLayer();
        dataLayer.attachSocket(socket);
        dataLayer.registerCloseNotification(this);

        // Closing the old layer before storing the new one means an incoming or outgoing
        // connection always replaces the older one.
        if (m_dataLayer != null) {
            // cancel the existing connection
            m_dataLayer.closeConnection();
        }

        m_dataLayer = dataLayer;

        String address =
            socket.getInetAddress().getHostAddress() + ":" + socket.getPort();

        PeerDevice peerDevice = getPeerDevice(address);
        addConnection(peerDevice, m_dataLayer);
    }

    /**
     * Called from the connect thread when the socket attempt throws; the state is reset before
     * onConnectFailed so it already shows the fallback when the base class is told.
     */
    private void onConnectionFailed(PeerDevice connectDevice) {
        // Fall back to listening if the method is still running
        if (m_isRunning) {
            setState(STATE_LISTEN);
        } else {
            setState(STATE_NONE);
        }

        // Notify parent connect failed
        super.onConnectFailed(connectDevice);
    }

    private void setState(int state) {
        m_state = state;
    }

    @Override
    public boolean authorizeDevice(PeerDevice peerDevice, String settings) {
        return peerDevice.getConnectionMethodID().equals(
            getConnectionMethodID());
    }

    @Override
    public boolean connectDevice(PeerDevice peerDevice) {
        String connMethod = peerDevice.getConnectionMethodID();
        if (connMethod.compareTo(getConnectionMethodID()) != 0)
            return false;

        String address = peerDevice.getAddress();
        if (address == null || address.isEmpty()) {
            return false;
        }

        String strPort;
        if (address.contains(":")) {
            strPort = address.substring(address.indexOf(":") + 1);
            address = address.substring(0, address.indexOf(":"));
        } else {
            strPort = peerDevice.getSettings();
        }

        try {
            String[] bits = address.split("\\.");
            if (bits.length != 4) {
                return false;
            }
            for (String bit : bits) {
                int part = Integer.parseInt(bit);
                if (part < 0 || part > 255) {
                    return false;
                }
            }

            // split drops trailing empty strings, so "1.2.3.4." still yields four valid parts;
            // this check rejects it.
            if (address.endsWith(".")) {
                return false;
            }

            // With no colon in the address and null settings the port defaults to 0.
            if (strPort == null) {
                strPort = "0";
            }
            int port = Integer.valueOf(strPort);
            ConnectThread connectThread =
                new ConnectThread(address, port, peerDevice);
            // The calling thread waits until the connect thread ends, so the returned flag reports
            // the finished attempt.
            connectThread.start();
            // Wait for the connection attempt to finish
            while (connectThread.isAlive()) {

            }
            return connectThread.isConnected();
        }

        catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public boolean deauthorizeDevice(PeerDevice peerDevice) {
        return peerDevice.getConnectionMethodID().equals(
            getConnectionMethodID());
    }

    @Override
    public boolean disconnectDevice(PeerDevice peerDevice) {
        return removeConnection(peerDevice);
    }

    @Override
    public PeerDevice getDeviceForAddress(IMCSConnectionAddress address) {

        // Ensure that we have address
        if (address == null || !(address instanceof TCPIPAddress)) {
            // Only TCPIPAddress values can be converted; anything else, or null, is logged and
            // yields null.
            MCSLogger.log(
                TAG, "getDeviceForAddress: invalid address: " + address);
            return null;
        }

        // Convert the address to an address object
        TCPIPAddress tcpipAddress = (TCPIPAddress)address;

        InetAddress inetAddress = tcpipAddress.getAddress();

        int port = tcpipAddress.getPort();

        // Forms "ip:port", the same format connectDevice parses, for a peer with an empty name.
        String strAddress = inetAddress.getHostAddress() + ":" + port;

        // Create the peer device
        return new PeerDevice("", getSystemName(), strAddress);
    }

    public String getDeviceName() {
        return m_deviceName;
    }

    public String getListeningString() {
        return m_listeningString;
    }

    public int getState() {
        return m_state;
    }

    @Override
    public String getConnectionMethodID() {
        return ID;
    }

    @Override
    public String getSystemName() {
        return SYSTEM_NAME;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Unlike connectDevice this neither validates the address nor waits; the outcome only surfaces
     * through onConnectionEstablished or onConnectFailed.
     */
    @Deprecated
    public void connect(String serverIp, int port) {
        PeerDevice peerDevice = getPeerDevice(serverIp + ":" + port);
        ConnectThread connectThread = new ConnectThread(serverIp, port, peerDevice);
        connectThread.start();
    }

    @Deprecated
    public void disconnect() {
        // The layer is closed only if ready, but the reference is cleared in every case.
        if (m_dataLayer != null && m_dataLayer.isReady()) {
            m_dataLayer.closeConnection();
        }
        m_dataLayer = null;

        if (m_isRunning) {
            setState(STATE_LISTEN);
        } else {
            setState(STATE_NONE);
        }
    }

    /**
     * No network probe happens: each predefined device is marked favorite and reported between the
     * begin and end callbacks. A null notification skips the report but still returns true.
     */
    @Override
    public boolean scanDevices(
        IDeviceScanningNotification notification, boolean bForceRestart) {
        if (notification != null) {
            notification.onDeviceScanningBegin(getConnectionMethodID());
            for (PeerDevice device : getPredefinedDevices()) {
                device.setFavorite(true);
                notification.onDeviceFound(device);
            }
            notification.onDeviceScanningEnd(getConnectionMethodID());
        }
        return true;
    }

    @Override
    public boolean stopScan() {
        return true;
    }

    public void setDeviceName(String deviceName) {
        m_deviceName = deviceName;
    }

    @Override
    public synchronized boolean start() {
        MCSLogger.log(MCSLogger.eDebug, TAG, "START");
        // Only one accept thread is created; calling start() again merely resets the running flag
        // and state.
        if (m_acceptThread == null) {
            m_acceptThread = new AcceptThread();
            m_acceptThread.start();
        }

        // set running state
        m_isRunning = true;

        setState(STATE_LISTEN);
        return true;
    }

    @Override
    public synchronized void stop() {
        MCSLogger.log(MCSLogger.eDebug, TAG, "stop");

        // The running flag is cleared first so a connect failure that lands during shutdown falls
        // back to STATE_NONE rather than STATE_LISTEN.
        m_isRunning = false;
        m_state = STATE_NONE;

        if (m_dataLayer != null) {
            m_dataLayer.closeConnection();
            m_dataLayer = null;
        }

        if (m_acceptThread != null) {
            m_acceptThread.cancel();
            m_acceptThread = null;
        }
    }

    public class AcceptThread extends Thread
    {
        private ServerSocket m_listenSocket = null;
        private boolean m_canceled = false;

        public AcceptThread() {
            setName("Socket AcceptThread");
        }

        /**
         * Closing the server socket makes a blocked accept() throw, so acceptConnection returns
         * and the run loop sees m_canceled.
         */
        public void cancel() {
            m_canceled = true;
            MCSLogger.log(MCSLogger.eDebug, TAG, "cancel " + this);
            try {
                if (m_listenSocket != null) {
                    m_listenSocket.close();
                }
            } catch (IOException e) {
                MCSLogger.log(
                    TAG, "AcceptThread: close() on listening socket failed!",
                    e);
            }
        }

        /**
         * Accepts one peer per call; an accept error is only logged, and the run loop decides
         * whether to try again.
         */
        private void acceptConnection() {
            MCSLogger.log(MCSLogger.eDebug, TAG, "AcceptThread BEGIN");

            // accept a connection from the socket
            try {
                Socket socket = m_listenSocket.accept();
                onConnectionEstablished(socket);
            } catch (IOException e) {
                MCSLogger.log(TAG, "AcceptThread: accept() failed", e);
            }
            MCSLogger.log(MCSLogger.eDebug, TAG, "AcceptThread END");
        }

        private boolean prepareSocket() {
            // Create a new listening server socket
            try {
                m_listenSocket = new ServerSocket(m_listenPort);
            } catch (IOException e) {
                MCSLogger.log(MCSLogger.eError, TAG, "listen() failed", e);
                m_listenSocket = null;
                return false;
            }

            // ServerSocket(port) binds every local interface, so the host part is the wildcard
            // address rather than a specific IP.
            m_listeningString =
                m_listenSocket.getInetAddress().getHostAddress()
                    + ":"
                    + Integer.toString(m_listenPort);
            MCSLogger.log(
                MCSLogger.eDebug, TAG, "Listening as " + m_listeningString);
            return true;
        }

        @Override
        public void run() {
            // If binding fails the thread ends at once and nothing listens.
            if (!prepareSocket()) {
                return;
            }

            // Loops until cancel() sets m_canceled; after a peer is handed to
            // onConnectionEstablished it goes back to accept the next one.
            while (!m_canceled) {
                // If the socket has been closed skip the accept operation.
                if (m_listenSocket.isClosed()) {
                    continue;
                }
                // accept a connection from the socket
                acceptConnection();
            }
            // Release the listening socket in case it was opened after cancel()
            cancel();
        }
    }

    public class ConnectThread extends Thread
    {
        private final String m_host;
        private final int m_port;
        private Socket m_clientSocket;
        private PeerDevice m_peerDevice;
        private boolean m_isConnected;

        public ConnectThread(String host, int port, PeerDevice peerDevice) {
            m_host = host;
            m_port = port;
            m_peerDevice = peerDevice;
            setName("ConnectThread");
        }

        public boolean isConnected() {
            return m_isConnected;
        }

        @Override
        public void run() {
            MCSLogger.log(MCSLogger.eDebug, TAG, "ConnectThread: BEGIN");

            // Records CONNECTING before the blocking connect; onConnectionEstablished or
            // onConnectionFailed then moves the state on.
            setState(STATE_CONNECTING);

            try {
                // The Socket constructor resolves the host and blocks until connected; resolution
                // or connect errors are IOExceptions and take the failure path.
                m_clientSocket = new Socket(m_host, m_port);
                onConnectionEstablished(m_clientSocket);
                // Set only after the peer has been registered, so connectDevice returns true only
                // for a connection the base class already holds.
                m_isConnected = true;
            } catch (IOException e) {
                MCSLogger.log(TAG, "ConnectThread: Failed to connect!", e);
                m_isConnected = false;

                onConnectionFailed(m_peerDevice);
            }

            MCSLogger.log(MCSLogger.eDebug, TAG, "ConnectThread: END");
        }
    }
}
