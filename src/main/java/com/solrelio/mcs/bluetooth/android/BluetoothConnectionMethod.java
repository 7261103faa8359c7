/*
 * Provides the Bluetooth RFCOMM transport for the connection manager, both as server and as
 * client. start opens a server socket on the serial-port UUID and runs a daemon thread that
 * accepts links until that socket closes; connect opens an outgoing socket on its own daemon
 * thread. Both paths end in onConnected, which wraps the socket in a stream data layer and hands
 * it to addConnection with a peer built from the remote device. m_state tracks listening,
 * connecting and connected across these threads, and stop closes the server socket, which ends the
 * accept loop.
 */
package com.solrelio.mcs.bluetooth.android;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.solrelio.mcs.common.IMCSConnectionAddress;
import com.solrelio.mcs.common.StreamDataLayer;
import com.solrelio.mcs.connectionmanager.ConnectionMethod;
import com.solrelio.mcs.connectionmanager.IDeviceScanningNotification;
import com.solrelio.mcs.connectionmanager.PeerDevice;
import com.solrelio.mcs.logger.MCSLogger;

import java.io.IOException;
import java.util.UUID;

/**
 * Connection method over Bluetooth RFCOMM (serial port profile): listens for a head unit after
 * {@link #start()}, or connects out to a device; each link becomes a stream data layer.
 */
@SuppressLint("MissingPermission")
public class BluetoothConnectionMethod extends ConnectionMethod
{
	public static final String ID = "Bluetooth";
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private static final String TAG = "BluetoothConnectionMethod";
	private static final String SERVICE_NAME = "MCS";
	/** Serial port profile. */
	private static final UUID SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final BluetoothAdapter m_adapter;
	/**
	 * Written from the accept, connect and caller threads without a common lock, hence volatile;
	 * getState reads it unsynchronized.
	 */
	private volatile int m_state = STATE_NONE;
	private BluetoothServerSocket m_serverSocket;

	public BluetoothConnectionMethod(Context context)
	{
		m_adapter = BluetoothAdapter.getDefaultAdapter();
	}

	public int getState()
	{
		return m_state;
	}

	@Override
	public String getConnectionMethodID()
	{
		return ID;
	}

	@Override
	public String getSystemName()
	{
		return ID;
	}

	@Override
	public boolean isAvailable()
	{
		return m_adapter != null && m_adapter.isEnabled();
	}

	@Override
	public synchronized boolean start()
	{
		// Already listening: a repeated start reuses the running server socket and accept thread
		// and reports success.
		if (m_serverSocket != null)
			return true;
		if (!isAvailable())
			return false;
		try
		{
			// The accept thread holds this local, so it keeps using its own socket after stop
			// clears m_serverSocket.
			final BluetoothServerSocket server = m_adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
			m_serverSocket = server;
			m_state = STATE_LISTEN;
			setStarted(true);
			Thread accept = new Thread("Bluetooth AcceptThread")
			{
				@Override
				public void run()
				{
					try
					{
						while (true)
						{
							// accept blocks until a peer connects; when stop closes the server
							// socket it throws, which ends the loop through the outer catch.
							BluetoothSocket socket = server.accept();
							try
							{
								onConnected(socket);
							}
							catch (IOException e)
							{
								// A failed setup of one link is only logged, and the loop goes on
								// accepting further peers.
								MCSLogger.log(TAG, "link setup failed: " + e.getMessage());
							}
						}
					}
					catch (IOException e)
					{
						MCSLogger.log(TAG, "accept ended: " + e.getMessage());
					}
				}
			};
			accept.setDaemon(true);
			accept.start();
			return true;
		}
		catch (IOException e)
		{
			MCSLogger.log(MCSLogger.eError, TAG, "listen failed", e);
			return false;
		}
	}

	@Override
	public synchronized void stop()
	{
		if (m_serverSocket != null)
		{
			try
			{
				m_serverSocket.close();
			}
			catch (IOException e)
			{
				// closed
			}
			m_serverSocket = null;
		}
		m_state = STATE_NONE;
		setStarted(false);
	}

	/** Connects out to the device on a thread; the result comes through the notification. */
	public void connect(final BluetoothDevice device)
	{
		// Set before the thread starts so getState reports connecting at once.
		m_state = STATE_CONNECTING;
		Thread t = new Thread("Bluetooth ConnectThread")
		{
			@Override
			public void run()
			{
				try
				{
					BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
					try
					{
						socket.connect();
					}
					catch (IOException e)
					{
						try
						{
							// The socket is closed before the exception is rethrown, so a failed
							// connect leaves no open socket behind.
							socket.close();
						}
						catch (IOException ignored)
						{
							// closed
						}
						throw e;
					}
					onConnected(socket);
				}
				catch (IOException e)
				{
					MCSLogger.log(TAG, "connect failed", e);
					// After a failed connect the state returns to listening if a server socket is
					// still open, otherwise to none.
					m_state = m_serverSocket != null ? STATE_LISTEN : STATE_NONE;
					onConnectFailed(peerOf(device));
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private PeerDevice peerOf(BluetoothDevice device)
	{
		// Peers carry the device name and hardware address and are marked authorized;
		// authorizeDevice likewise accepts any peer of this method.
		PeerDevice peer = new PeerDevice(device.getName(), ID, device.getAddress());
		peer.setAuthorized(true);
		return peer;
	}

	private void onConnected(BluetoothSocket socket) throws IOException
	{
		BluetoothLayer layer = new BluetoothLayer();
		boolean attached;
		try
		{
			// attach returns false when the layer already has streams or is closed; the socket is
			// closed in that case and on an exception, so no socket stays open without a layer.
			attached = layer.attach(socket);
		}
		catch (IOException e)
		{
			socket.close();
			throw e;
		}
		if (!attached)
		{
			socket.close();
			return;
		}
		// Connected is set only after the layer's reader thread has started.
		m_state = STATE_CONNECTED;
		addConnection(peerOf(socket.getRemoteDevice()), layer);
	}

	@Override
	public boolean connectDevice(PeerDevice peer)
	{
		// Only peers of this method with a well-formed address are accepted; since connect runs on
		// its own thread, true means only that the attempt started.
		if (!ID.equals(peer.getConnectionMethodID()) || m_adapter == null
				|| !BluetoothAdapter.checkBluetoothAddress(peer.getAddress()))
			return false;
		connect(m_adapter.getRemoteDevice(peer.getAddress()));
		return true;
	}

	@Override
	public boolean disconnectDevice(PeerDevice peer)
	{
		return removeConnection(peer);
	}

	@Override
	public boolean authorizeDevice(PeerDevice peer, String password)
	{
		return ID.equals(peer.getConnectionMethodID());
	}

	@Override
	public boolean deauthorizeDevice(PeerDevice peer)
	{
		return ID.equals(peer.getConnectionMethodID());
	}

	/** Reports the paired devices. */
	@Override
	public boolean scanDevices(IDeviceScanningNotification notification, boolean stopPrevRunning)
	{
		// Lists bonded devices only, with no discovery, so begin, each found and end all arrive
		// within this call.
		if (notification == null || m_adapter == null)
			return false;
		notification.onDeviceScanningBegin(ID);
		for (BluetoothDevice device : m_adapter.getBondedDevices())
			notification.onDeviceFound(peerOf(device));
		notification.onDeviceScanningEnd(ID);
		return true;
	}

	@Override
	public boolean stopScan()
	{
		return true;
	}

	@Override
	public PeerDevice getDeviceForAddress(IMCSConnectionAddress address)
	{
		return null;
	}

	private static class BluetoothLayer extends StreamDataLayer
	{
		boolean attach(BluetoothSocket socket) throws IOException
		{
			// The socket is passed as the layer's resource, so closing the layer closes the
			// socket.
			return attachStreams(socket.getInputStream(), socket.getOutputStream(), socket, "BluetoothReadThread");
		}
	}
}
