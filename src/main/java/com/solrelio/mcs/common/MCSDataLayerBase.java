/*
 * Supplies the listener bookkeeping, byte statistics and write-mode storage shared by the data
 * layers. Subclasses implement writeDataInternal and call notifyForData and
 * notifyForConnectionClosed. Because the listener lists are copy-on-write, listeners may register
 * or unregister while a notification is being delivered without disturbing it. DataStats keeps
 * lifetime totals plus a one-second window from which the rates come.
 */
package com.solrelio.mcs.common;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the data layers: keeps the data and close listeners, counts the bytes written, and
 * hands writes to {@link #writeDataInternal}.
 */
public abstract class MCSDataLayerBase implements IMCSDataLayer
{
	/**
	 * addIfAbsent keeps duplicates out, so a listener registered twice is notified once and one
	 * unregister removes it.
	 */
	private final CopyOnWriteArrayList<IMCSDataLayerNotification> m_notifications =
			new CopyOnWriteArrayList<IMCSDataLayerNotification>();
	private final CopyOnWriteArrayList<IMCSConnectionClosedNotification> m_closeNotifications =
			new CopyOnWriteArrayList<IMCSConnectionClosedNotification>();
	private final DataStats m_stats = new DataStats();
	private EWriteMode m_writeMode = EWriteMode.EWM_Immediate;

	public abstract void writeDataInternal(byte[] buffer, int numBytesToWrite);

	@Override
	public void writeData(byte[] buffer, int numBytesToWrite)
	{
		writeDataInternal(buffer, numBytesToWrite);
	}

	/** Layers without a connection state of their own are ready as long as they exist. */
	@Override
	public boolean isReady()
	{
		return true;
	}

	@Override
	public void sendConnect()
	{
	}

	@Override
	public IMCSDataStats getDataStats()
	{
		return m_stats;
	}

	@Override
	public EWriteMode getWriteMode()
	{
		return m_writeMode;
	}

	@Override
	public void setWriteMode(EWriteMode writeMode, int latency)
	{
		// Only the mode is stored; the latency argument is not kept.
		m_writeMode = writeMode;
	}

	@Override
	public void registerNotification(IMCSDataLayerNotification notification)
	{
		m_notifications.addIfAbsent(notification);
	}

	@Override
	public void unRegisterNotification(IMCSDataLayerNotification notification)
	{
		m_notifications.remove(notification);
	}

	@Override
	public void registerCloseNotification(IMCSConnectionClosedNotification notification)
	{
		m_closeNotifications.addIfAbsent(notification);
	}

	@Override
	public void unregisterCloseNotification(IMCSConnectionClosedNotification notification)
	{
		m_closeNotifications.remove(notification);
	}

	@Override
	public <T> T getCapabilityInterface(Class<T> clazz)
	{
		// Returns this layer when it implements the requested type, else null; for example, asking
		// any layer for IMCSDataLayer returns the layer itself.
		return clazz.isInstance(this) ? clazz.cast(this) : null;
	}

	protected void notifyForData()
	{
		for (IMCSDataLayerNotification n : m_notifications)
		{
			n.onDataReceived(this);
		}
	}

	protected void notifyForConnectionClosed()
	{
		// Data listeners hear of the close first, then the close listeners.
		for (IMCSDataLayerNotification n : m_notifications)
		{
			n.onConnectionClosed(this);
		}
		for (IMCSConnectionClosedNotification n : m_closeNotifications)
		{
			n.onConnectionClosed(this);
		}
	}

	/**
	 * Totals and the bytes of the current and last one-second window.
	 */
	public static class DataStats implements IMCSDataStats
	{
		private long m_received;
		private long m_sent;
		private long m_windowStart = System.currentTimeMillis();
		private int m_windowReceived;
		private int m_windowSent;
		private int m_receiveRate;
		private int m_sendRate;

		/**
		 * Every counter and rate method calls this under the object's lock, so the window rolls
		 * lazily on the next call rather than on a timer.
		 */
		private void roll()
		{
			long now = System.currentTimeMillis();
			if (now - m_windowStart >= 1000)
			{
				// Example: a window starts at 0 ms and receives 500 bytes; a call at 1500 ms sets
				// the receive rate to 500, but a call at 2500 ms sets it to 0, because no bytes
				// were counted during the second that just passed.
				boolean adjacent = now - m_windowStart < 2000;
				m_receiveRate = adjacent ? m_windowReceived : 0;
				m_sendRate = adjacent ? m_windowSent : 0;
				m_windowReceived = 0;
				m_windowSent = 0;
				// The new window starts at the current time, not on an exact one-second boundary.
				m_windowStart = now;
			}
		}

		@Override
		public synchronized void onDataReceived(int bytes)
		{
			roll();
			m_received += bytes;
			m_windowReceived += bytes;
		}

		@Override
		public synchronized void onDataSent(int bytes)
		{
			roll();
			m_sent += bytes;
			m_windowSent += bytes;
		}

		@Override
		public synchronized long getBytesReceived()
		{
			return m_received;
		}

		@Override
		public synchronized long getBytesSent()
		{
			return m_sent;
		}

		@Override
		public synchronized int getReceiveDataRate()
		{
			roll();
			return m_receiveRate;
		}

		@Override
		public synchronized int getSendDataRate()
		{
			roll();
			return m_sendRate;
		}
	}
}
