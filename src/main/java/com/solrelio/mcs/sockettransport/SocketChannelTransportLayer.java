/*
 * Wraps a connected SocketChannel as a data layer. A daemon thread waits on a selector, copies
 * what the channel yields into m_rxBuffer and calls notifyForData. readData takes bytes from the
 * front of that buffer under the object lock. Writes loop until all bytes are taken or the layer
 * closes. A read end, a read error or a failed write leads to closeConnection, whose effects run
 * once.
 */
package com.solrelio.mcs.sockettransport;

import com.solrelio.mcs.common.MCSDataLayerBase;
import com.solrelio.mcs.common.MCSException;
import com.solrelio.mcs.logger.MCSLogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * Data layer over a non-blocking socket channel: a selector thread reads what arrives into a
 * receive buffer and announces it; writes go out completely, waiting for the channel to take
 * more when it is full.
 */
public class SocketChannelTransportLayer extends MCSDataLayerBase
{
	private static final String TAG = "SocketChannelTransportLayer";

	private final SocketChannel m_channel;
	private final Selector m_selector;
	private final ByteBuffer m_readBuffer = ByteBuffer.allocate(64 * 1024);
	/**
	 * Doubles when a burst does not fit, and never shrinks.
	 */
	private byte[] m_rxBuffer = new byte[64 * 1024];
	private int m_rxCount;
	private boolean m_closed;

	public SocketChannelTransportLayer(SocketChannel channel) throws MCSException
	{
		if (channel == null || !channel.isConnected())
			throw new MCSException("Socket channel is not connected");
		m_channel = channel;
		try
		{
			channel.configureBlocking(false);
			m_selector = Selector.open();
			channel.register(m_selector, SelectionKey.OP_READ);
		}
		catch (IOException e)
		{
			throw new MCSException("Cannot watch socket channel", e);
		}
		Thread reader = new Thread("SocketChannelTransportLayer-read")
		{
			@Override
			public void run()
			{
				readLoop();
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	private void readLoop()
	{
		try
		{
			while (m_selector.isOpen() && m_selector.select() >= 0)
			{
				if (!m_selector.isOpen())
					break;
				// Clearing the selected keys lets the next select block again instead of returning
				// the same ready key.
				m_selector.selectedKeys().clear();
				int read;
				boolean got = false;
				while ((read = m_channel.read(m_readBuffer)) > 0)
				{
					m_readBuffer.flip();
					synchronized (this)
					{
						if (m_rxCount + read > m_rxBuffer.length)
						{
							// With 65536 bytes of capacity, 60000 buffered and 8000 just read, the
							// buffer grows to max(131072, 68000) = 131072.
							byte[] grown = new byte[Math.max(m_rxBuffer.length * 2, m_rxCount + read)];
							System.arraycopy(m_rxBuffer, 0, grown, 0, m_rxCount);
							m_rxBuffer = grown;
						}
						m_readBuffer.get(m_rxBuffer, m_rxCount, read);
						m_rxCount += read;
					}
					m_readBuffer.clear();
					got = true;
				}
				// One notification per wakeup covers all the reads made in it.
				if (got)
					notifyForData();
				// A read of -1 means the peer closed; the loop exits and closes this side.
				if (read < 0)
					break;
			}
		}
		catch (Exception e)
		{
			// closed
		}
		closeConnection();
	}

	@Override
	public int readData(byte[] buffer, int maxBytesToRead)
	{
		int read;
		synchronized (this)
		{
			read = Math.min(Math.min(m_rxCount, maxBytesToRead), buffer.length);
			if (read <= 0)
				return 0;
			System.arraycopy(m_rxBuffer, 0, buffer, 0, read);
			// Unread bytes shift to the front, so index 0 always holds the oldest byte.
			System.arraycopy(m_rxBuffer, read, m_rxBuffer, 0, m_rxCount - read);
			m_rxCount -= read;
		}
		getDataStats().onDataReceived(read);
		return read;
	}

	@Override
	public void writeDataInternal(byte[] buffer, int numBytesToWrite)
	{
		ByteBuffer out = ByteBuffer.wrap(buffer, 0, numBytesToWrite);
		try
		{
			synchronized (m_channel)
			{
				while (out.hasRemaining() && isReady())
				{
					// A full non-blocking channel takes 0 bytes, so the 1 ms sleep waits for room;
					// holding m_channel keeps concurrent writes from interleaving.
					if (m_channel.write(out) == 0)
						Thread.sleep(1);
				}
			}
			if (out.hasRemaining())
				throw new IOException("Connection closed before all data was written");
			getDataStats().onDataSent(numBytesToWrite);
		}
		catch (Exception e)
		{
			MCSLogger.log(MCSLogger.eWarning, TAG, "write failed, closing", e);
			closeConnection();
		}
	}

	@Override
	public synchronized boolean isReady()
	{
		return !m_closed && m_channel.isOpen();
	}

	@Override
	public void closeConnection()
	{
		synchronized (this)
		{
			if (m_closed)
				return;
			// Setting the flag under the lock makes later calls return early, so the close
			// notification goes out once.
			m_closed = true;
		}
		try
		{
			m_selector.close();
			m_channel.close();
		}
		catch (IOException e)
		{
			// closed
		}
		notifyForConnectionClosed();
	}
}
