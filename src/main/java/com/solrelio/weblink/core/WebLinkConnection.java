/*
 * Runs a WebLink connection with a daemon sender thread, an optional daemon ping thread and the
 * data layer's receive notifications. init registers for notifications, startAsync starts the
 * threads and drains bytes already waiting, and terminate or a closed layer stops everything. The
 * send queue is fed by callers, the ping thread and ping replies from dispatch. Suspension and
 * termination are flags the sender waits on through this object's monitor. Received bytes
 * accumulate under m_rxLock, so frames split across reads are reassembled before dispatch.
 */
package com.solrelio.weblink.core;

import com.solrelio.mcs.common.IMCSDataLayer;
import com.solrelio.mcs.common.IMCSDataStats;
import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.weblink.core.commandhandling.CmdContainerHeader;
import com.solrelio.weblink.core.commandhandling.Command;
import com.solrelio.weblink.core.commandhandling.ICommandHandler;
import com.solrelio.weblink.core.commandhandling.OnCommandDetectedListener;
import com.solrelio.weblink.core.commandhandling.OnCommandSentListener;
import com.solrelio.weblink.core.commandhandling.PingCommand;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * One WebLink command channel over a data layer. Outgoing commands wait in a queue of at most
 * {@code maxCommands} entries that a sender thread writes out once {@link #startAsync()} ran and
 * while the connection is not suspended. Incoming bytes are cut into commands by their
 * {@link CmdContainerHeader}; each command goes to the detected listener, then the pre-handler,
 * then (unless the pre-handler consumed it) the post-handler. A ping request is answered here.
 * A header with a negative or oversized payload is a protocol error and closes the connection.
 */
public class WebLinkConnection implements IWebLinkConnection
{
	private static final String TAG = "WebLinkConnection";

	/** Largest payload accepted from the peer. */
	public static final int MAX_PAYLOAD_SIZE = 16 * 1024 * 1024;

	/**
	 * Capacity of the send queue.
	 */
	private final int m_maxCommands;
	/**
	 * The deque itself is unbounded; enqueue enforces m_maxCommands while holding this deque's
	 * lock.
	 */
	private final LinkedBlockingDeque<Command> m_sendQueue = new LinkedBlockingDeque<Command>();

	private volatile IMCSDataLayer m_dataLayer;
	private volatile ICommandHandler m_preHandler;
	private volatile ICommandHandler m_postHandler;
	private volatile OnCommandDetectedListener m_detectedListener;
	private volatile OnCommandSentListener m_sentListener;

	/**
	 * Set once in startAsync; until then onDataReceived leaves incoming data unread.
	 */
	private volatile boolean m_started;
	/**
	 * Only ever goes from false to true, in terminate or onConnectionClosed, so a connection
	 * cannot be revived.
	 */
	private volatile boolean m_terminated;
	private volatile boolean m_suspended;
	/**
	 * Ping period in ms; zero or negative means no regular pings.
	 */
	private volatile long m_pingIntervalMs;

	private Thread m_sendThread;
	private Thread m_pingThread;

	private final Object m_rxLock = new Object();
	/**
	 * Holds m_rxCount unconsumed bytes from index 0; used together with m_readChunk only under
	 * m_rxLock.
	 */
	private byte[] m_rxBuffer = new byte[4096];
	private int m_rxCount;
	private final byte[] m_readChunk = new byte[16 * 1024];

	public WebLinkConnection(int maxCommands)
	{
		// Example: 0 or -5 gives Integer.MAX_VALUE, so enqueue never reports the queue as full.
		m_maxCommands = maxCommands > 0 ? maxCommands : Integer.MAX_VALUE;
	}

	@Override
	public boolean init(IMCSDataLayer dataLayer)
	{
		if (dataLayer == null)
			return false;
		m_dataLayer = dataLayer;
		dataLayer.registerNotification(this);
		return true;
	}

	/**
	 * Starts writing the queued commands and handling the received ones (including bytes that
	 * arrived before the start).
	 */
	public synchronized void startAsync()
	{
		// Repeated calls do nothing, and a terminated connection cannot be started.
		if (m_started || m_terminated)
			return;
		m_started = true;
		m_sendThread = new Thread("WebLinkConnection-send")
		{
			@Override
			public void run()
			{
				sendLoop();
			}
		};
		m_sendThread.setDaemon(true);
		m_sendThread.start();
		// Starts nothing unless a positive interval was already set; otherwise setPingTimeInterval
		// starts the thread later.
		startPingThread();

		IMCSDataLayer layer = m_dataLayer;
		// Pulls in data that arrived before the start, because those notifications returned early
		// while m_started was false.
		if (layer != null)
			onDataReceived(layer);
	}

	private void sendLoop()
	{
		try
		{
			while (!m_terminated)
			{
				// Blocks until a command is queued; the interrupt from terminate ends the loop
				// through InterruptedException.
				Command cmd = m_sendQueue.takeFirst();
				synchronized (this)
				{
					// A command already taken waits here while suspended and is sent after resume;
					// resume and terminate call notifyAll to release it.
					while (m_suspended && !m_terminated)
						wait();
				}
				if (m_terminated)
					break;
				IMCSDataLayer layer = m_dataLayer;
				// The command is dropped, not requeued, when the layer is missing or not ready.
				if (layer == null || !layer.isReady())
					continue;
				DataBuffer data = cmd.getRawCommandData();
				byte[] bytes = data.getData();
				// writeData takes an array and a length from index 0, so a window starting later
				// is first copied out.
				if (data.getPos() != 0)
				{
					bytes = new byte[data.getSize()];
					data.peekBytes(0, 0, bytes, bytes.length);
				}
				layer.writeData(bytes, data.getSize());
				// The sent listener runs on the sender thread after writeData returns.
				OnCommandSentListener listener = m_sentListener;
				if (listener != null)
					listener.onCommandSent(cmd);
			}
		}
		catch (InterruptedException e)
		{
			// terminated
		}
	}

	private synchronized void startPingThread()
	{
		if (!m_started || m_pingIntervalMs <= 0 || m_pingThread != null)
			return;
		m_pingThread = new Thread("WebLinkConnection-ping")
		{
			@Override
			public void run()
			{
				try
				{
					// The interval is re-read each round, and setPingTimeInterval also interrupts
					// the sleep.
					while (!m_terminated && m_pingIntervalMs > 0)
					{
						Thread.sleep(m_pingIntervalMs);
						// No regular pings while suspended; they go through enqueue, so they are
						// queued even when the layer is not ready.
						if (!m_suspended && !m_terminated)
						{
							PingCommand ping = new PingCommand();
							ping.setIsRegularPingCommand(true);
							enqueue(ping);
						}
					}
				}
				catch (InterruptedException e)
				{
					// stopped
				}
				finally
				{
					synchronized (WebLinkConnection.this)
					{
						// Clears the field only if it still names this thread, since
						// setPingTimeInterval may already have replaced it.
						if (m_pingThread == Thread.currentThread())
							m_pingThread = null;
					}
				}
			}
		};
		m_pingThread.setDaemon(true);
		m_pingThread.start();
	}

	private boolean enqueue(Command command)
	{
		// Rejects null commands, commands whose header size does not match their buffer, and
		// anything after termination.
		if (command == null || !command.isValid() || m_terminated)
			return false;
		synchronized (m_sendQueue)
		{
			// The check and offerLast share one lock, so concurrent callers cannot overshoot; with
			// capacity 2 and two queued, a third is logged and refused.
			if (m_sendQueue.size() >= m_maxCommands)
			{
				MCSLogger.log(MCSLogger.eWarning, TAG, "send queue full, dropping %s", command);
				return false;
			}
			return m_sendQueue.offerLast(command);
		}
	}

	@Override
	public boolean isConnected()
	{
		IMCSDataLayer layer = m_dataLayer;
		return !m_terminated && layer != null && layer.isReady();
	}

	@Override
	public void terminate()
	{
		IMCSDataLayer layer;
		synchronized (this)
		{
			// A second call returns at once.
			if (m_terminated)
				return;
			m_terminated = true;
			layer = m_dataLayer;
			// The interrupts wake the sender from takeFirst and the ping thread from sleep;
			// notifyAll releases a sender waiting for resume.
			if (m_sendThread != null)
				m_sendThread.interrupt();
			if (m_pingThread != null)
				m_pingThread.interrupt();
			notifyAll();
		}
		// Pending commands are discarded, and the layer calls run after this monitor is released.
		m_sendQueue.clear();
		if (layer != null)
		{
			layer.unRegisterNotification(this);
			layer.closeConnection();
		}
	}

	@Override
	public boolean sendCommand(Command command)
	{
		return isConnected() && enqueue(command);
	}

	@Override
	public boolean forwardCommand(Command command)
	{
		return sendCommand(command);
	}

	@Override
	public boolean canSendCommand()
	{
		// Only a snapshot: another thread can fill the queue between this check and sendCommand.
		return isConnected() && !m_suspended && m_sendQueue.size() < m_maxCommands;
	}

	@Override
	public boolean hasCommand(int commandID)
	{
		// LinkedBlockingDeque iterators are weakly consistent, so this does not throw while the
		// sender takes commands.
		for (Command cmd : m_sendQueue)
		{
			if (cmd.getCommandID() == commandID)
				return true;
		}
		return false;
	}

	@Override
	public boolean removeCommandsWithID(int commandID)
	{
		boolean removed = false;
		// Removes every pending match; a command the sender has already taken is not affected.
		for (Iterator<Command> it = m_sendQueue.iterator(); it.hasNext();)
		{
			if (it.next().getCommandID() == commandID)
			{
				it.remove();
				removed = true;
			}
		}
		return removed;
	}

	@Override
	public int getSendDataRate()
	{
		IMCSDataLayer layer = m_dataLayer;
		// Reports 0 when there is no layer or no statistics.
		IMCSDataStats stats = layer != null ? layer.getDataStats() : null;
		return stats != null ? stats.getSendDataRate() : 0;
	}

	@Override
	public int getReceiveDataRate()
	{
		IMCSDataLayer layer = m_dataLayer;
		IMCSDataStats stats = layer != null ? layer.getDataStats() : null;
		return stats != null ? stats.getReceiveDataRate() : 0;
	}

	@Override
	public void setCommandSentListener(OnCommandSentListener listener)
	{
		m_sentListener = listener;
	}

	@Override
	public void setCommandDetectedListener(OnCommandDetectedListener listener)
	{
		m_detectedListener = listener;
	}

	public void registerPreHandler(ICommandHandler handler)
	{
		// One handler per slot: registering replaces the previous one, and null clears it.
		m_preHandler = handler;
	}

	public void registerPostHandler(ICommandHandler handler)
	{
		m_postHandler = handler;
	}

	@Override
	public synchronized boolean suspend()
	{
		// Both suspend and resume fail once disconnected.
		if (!isConnected())
			return false;
		m_suspended = true;
		return true;
	}

	@Override
	public synchronized boolean resume()
	{
		if (!isConnected())
			return false;
		m_suspended = false;
		notifyAll();
		return true;
	}

	@Override
	public boolean isSuspended()
	{
		return m_suspended;
	}

	@Override
	public void setPingTimeInterval(long ms)
	{
		// Stored before the old thread is stopped so startPingThread sees the new period; 0 stops
		// regular pings and starts none.
		m_pingIntervalMs = ms;
		Thread old;
		synchronized (this)
		{
			old = m_pingThread;
			m_pingThread = null;
		}
		if (old != null)
			old.interrupt();
		startPingThread();
	}

	/**
	 * Sends a ping request now. With {@code wakeUpConnection} a suspended connection is resumed
	 * first; the peer's answer arrives as a ping response through the handlers.
	 */
	@Override
	public void sendPingCommand(boolean wakeUpConnection, boolean waitForResponse)
	{
		// On a disconnected link resume fails, so the ping carries the inactive flag and
		// sendCommand refuses it.
		if (wakeUpConnection && m_suspended)
			resume();
		PingCommand ping = new PingCommand();
		ping.setIsSenderInactive(m_suspended);
		sendCommand(ping);
	}

	@Override
	public <T> T getCapabilityInterface(Class<T> clazz)
	{
		IMCSDataLayer layer = m_dataLayer;
		return layer != null ? layer.getCapabilityInterface(clazz) : null;
	}

	@Override
	public void onDataReceived(IMCSDataLayer dataLayer)
	{
		// Ignored before start, after termination, or when it comes from a layer other than the
		// one given to init.
		if (!m_started || m_terminated || dataLayer != m_dataLayer)
			return;
		synchronized (m_rxLock)
		{
			int read;
			// Drains the layer until readData returns 0 or less, parsing after every chunk.
			while ((read = dataLayer.readData(m_readChunk, m_readChunk.length)) > 0)
			{
				if (m_rxCount + read > m_rxBuffer.length)
				{
					// At least doubles; example: 4096 bytes holding 4000, plus 16384 read, gives
					// max(8192, 20384) = 20384.
					byte[] grown = new byte[Math.max(m_rxBuffer.length * 2, m_rxCount + read)];
					System.arraycopy(m_rxBuffer, 0, grown, 0, m_rxCount);
					m_rxBuffer = grown;
				}
				System.arraycopy(m_readChunk, 0, m_rxBuffer, m_rxCount, read);
				m_rxCount += read;
				if (!parseCommands())
				{
					MCSLogger.log(MCSLogger.eError, TAG, "protocol error: invalid command header, closing");
					// After a bad header the next frame boundary is unknown, so all buffered bytes
					// are dropped and the connection ends.
					m_rxCount = 0;
					terminate();
					return;
				}
			}
		}
	}

	/**
	 * Cuts the complete commands off the front of the receive buffer and dispatches them.
	 * Returns false on a header that cannot be valid.
	 */
	private boolean parseCommands()
	{
		int start = 0;
		// A partial header waits for more bytes.
		while (m_rxCount - start >= CmdContainerHeader.CMD_HEADER_SIZE)
		{
			DataBuffer header = new DataBuffer(m_rxBuffer, start, CmdContainerHeader.CMD_HEADER_SIZE);
			// Example: payload 100 gives a 108-byte frame, dispatched once 108 bytes from start
			// are buffered.
			int payload = CmdContainerHeader.getPayloadSize(header);
			if (payload < 0 || payload > MAX_PAYLOAD_SIZE)
				return false;
			int total = CmdContainerHeader.CMD_HEADER_SIZE + payload;
			if (m_rxCount - start < total)
				break;
			// Each command gets its own copy, so it stays intact after the receive buffer is
			// compacted or grown.
			byte[] frame = new byte[total];
			System.arraycopy(m_rxBuffer, start, frame, 0, total);
			start += total;
			dispatch(new Command(new DataBuffer(frame, 0, total)));
			// A handler may have terminated the connection; remaining bytes are then not parsed.
			if (m_terminated)
				return true;
		}
		if (start > 0)
		{
			// Moves the leftover partial frame to the front.
			System.arraycopy(m_rxBuffer, start, m_rxBuffer, 0, m_rxCount - start);
			m_rxCount -= start;
		}
		return true;
	}

	private void dispatch(Command command)
	{
		// The detected listener sees every command, pings included, before the ping reply and the
		// handlers.
		OnCommandDetectedListener detected = m_detectedListener;
		if (detected != null)
			detected.onCommandDetected(command);

		if (command.getCommandID() == PingCommand.ID)
		{
			PingCommand ping = new PingCommand(command.getRawCommandData());
			// Only requests are answered, echoing the regular flag and reporting this side's
			// suspension; the ping still goes on to the handlers.
			if (!ping.isResponse())
			{
				PingCommand reply = new PingCommand();
				reply.setIsResponse(true);
				reply.setIsRegularPingCommand(ping.isRegularPingCommand());
				reply.setIsSenderInactive(m_suspended);
				sendCommand(reply);
			}
		}

		try
		{
			ICommandHandler pre = m_preHandler;
			// A true result from the pre-handler skips the post-handler; exceptions are logged so
			// the receive loop continues.
			if (pre != null && pre.handleCommand(command))
				return;
			ICommandHandler post = m_postHandler;
			if (post != null)
				post.handleCommand(command);
		}
		catch (RuntimeException e)
		{
			MCSLogger.log(TAG, "command handler failed for " + command, e);
		}
	}

	@Override
	public void onConnectionClosed(IMCSDataLayer dataLayer)
	{
		// Same shutdown as terminate but without closeConnection, and without the check for an
		// earlier termination.
		if (dataLayer == m_dataLayer)
		{
			synchronized (this)
			{
				m_terminated = true;
				if (m_sendThread != null)
					m_sendThread.interrupt();
				if (m_pingThread != null)
					m_pingThread.interrupt();
				notifyAll();
			}
			m_sendQueue.clear();
			dataLayer.unRegisterNotification(this);
		}
	}
}
