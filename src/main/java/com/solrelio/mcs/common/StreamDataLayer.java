package com.solrelio.mcs.common;

import com.solrelio.mcs.logger.MCSLogger;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Data layer over a pair of blocking streams (socket, USB accessory, Bluetooth). A reader thread
 * fills a receive buffer and announces the data; {@link #readData} takes from that buffer without
 * blocking. The end of the stream or an I/O error closes the layer and tells the listeners once.
 */
public abstract class StreamDataLayer extends MCSDataLayerBase
{
	private static final String TAG = "StreamDataLayer";
	private static final int READ_CHUNK_SIZE = 16 * 1024;

	private InputStream m_input;
	private OutputStream m_output;
	private Closeable m_resource;
	private byte[] m_rxBuffer = new byte[READ_CHUNK_SIZE];
	private int m_rxCount;
	private boolean m_closed;

	/** Starts reading; {@code resource} is closed with the layer. */
	protected synchronized boolean attachStreams(InputStream input, OutputStream output, Closeable resource,
			String threadName)
	{
		if (m_resource != null || m_closed)
			return false;
		m_input = input;
		m_output = output;
		m_resource = resource;
		Thread reader = new Thread(threadName)
		{
			@Override
			public void run()
			{
				readLoop();
			}
		};
		reader.setDaemon(true);
		reader.start();
		return true;
	}

	/** Called with each chunk read or written, for diagnostics. */
	protected void onTransfer(boolean read, byte[] data, int length)
	{
	}

	private void readLoop()
	{
		byte[] chunk = new byte[READ_CHUNK_SIZE];
		try
		{
			int read;
			while ((read = m_input.read(chunk)) > 0)
			{
				onTransfer(true, chunk, read);
				synchronized (this)
				{
					if (m_rxCount + read > m_rxBuffer.length)
					{
						byte[] grown = new byte[Math.max(m_rxBuffer.length * 2, m_rxCount + read)];
						System.arraycopy(m_rxBuffer, 0, grown, 0, m_rxCount);
						m_rxBuffer = grown;
					}
					System.arraycopy(chunk, 0, m_rxBuffer, m_rxCount, read);
					m_rxCount += read;
				}
				notifyForData();
			}
		}
		catch (IOException e)
		{
			// closed locally or by the peer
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
			System.arraycopy(m_rxBuffer, read, m_rxBuffer, 0, m_rxCount - read);
			m_rxCount -= read;
		}
		getDataStats().onDataReceived(read);
		return read;
	}

	@Override
	public void writeDataInternal(byte[] buffer, int numBytesToWrite)
	{
		OutputStream output;
		synchronized (this)
		{
			output = m_closed ? null : m_output;
		}
		if (output == null)
			return;
		try
		{
			synchronized (output)
			{
				output.write(buffer, 0, numBytesToWrite);
				output.flush();
			}
			onTransfer(false, buffer, numBytesToWrite);
			getDataStats().onDataSent(numBytesToWrite);
		}
		catch (IOException e)
		{
			MCSLogger.log(MCSLogger.eWarning, TAG, "write failed, closing", e);
			closeConnection();
		}
	}

	@Override
	public synchronized boolean isReady()
	{
		return m_resource != null && !m_closed;
	}

	@Override
	public void closeConnection()
	{
		Closeable resource;
		synchronized (this)
		{
			if (m_closed || m_resource == null)
				return;
			m_closed = true;
			resource = m_resource;
		}
		try
		{
			resource.close();
		}
		catch (IOException e)
		{
			// already closed
		}
		notifyForConnectionClosed();
	}
}
