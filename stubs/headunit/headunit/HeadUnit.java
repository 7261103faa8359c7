/*
 * Stand-in for the car head unit that the WebLink SDK talks to (a device, not rebuilt). It speaks
 * the phone's wire protocol over a localhost TCP socket: it reads and writes the 8-byte command
 * header itself (ID, flags, payload size, big-endian), plays the client side of the session
 * handshake (command 254), sends its device identity (command 128) once the session stands,
 * answers ping requests, and queues every other command for the caller. Test source only.
 */
package headunit;

import com.solrelio.weblink.core.DataBuffer;
import com.solrelio.weblink.core.authentication.DeviceIdentity;
import com.solrelio.weblink.core.commandhandling.Command;
import com.solrelio.weblink.core.commandhandling.DeviceIdentityCommand;
import com.solrelio.weblink.core.commandhandling.PingCommand;
import com.solrelio.weblink.core.commandhandling.SessionHandshakeCommand;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class HeadUnit implements Closeable
{
	private final DeviceIdentity m_identity;
	private final byte[] m_sessionId = new byte[SessionHandshakeCommand.SESSION_ID_SIZE];
	private volatile byte[] m_hostSessionId;
	private final CountDownLatch m_sessionReady = new CountDownLatch(1);
	private final LinkedBlockingDeque<Command> m_received = new LinkedBlockingDeque<Command>();
	private final CountDownLatch m_closed = new CountDownLatch(1);

	private ServerSocket m_server;
	private Socket m_socket;
	private DataOutputStream m_out;

	public HeadUnit(DeviceIdentity identity)
	{
		m_identity = identity;
		new SecureRandom().nextBytes(m_sessionId);
	}

	/** A head-unit identity with the fields a phone requires. */
	public static DeviceIdentity defaultIdentity()
	{
		DeviceIdentity id = new DeviceIdentity();
		id.setSystemId("HU-0001");
		id.setDisplayNameEn("Test Head Unit");
		id.setManufacturer("Stand-in Motors");
		id.setModel("HU-1");
		id.setCountryCodes("ID");
		return id;
	}

	/** Waits on a free localhost port for the phone to connect; returns the port. */
	public int listen() throws IOException
	{
		m_server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread t = new Thread("HeadUnit-accept")
		{
			@Override
			public void run()
			{
				try
				{
					attach(m_server.accept());
				}
				catch (IOException e)
				{
					m_closed.countDown();
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return m_server.getLocalPort();
	}

	/** Connects to a phone that listens on host:port. */
	public void connect(String host, int port) throws IOException
	{
		attach(new Socket(host, port));
	}

	private void attach(Socket socket) throws IOException
	{
		m_socket = socket;
		m_out = new DataOutputStream(socket.getOutputStream());
		final DataInputStream in = new DataInputStream(socket.getInputStream());
		Thread t = new Thread("HeadUnit-read")
		{
			@Override
			public void run()
			{
				readLoop(in);
			}
		};
		t.setDaemon(true);
		t.start();
		// the head unit is the session client: it announces its session ID first
		send(new SessionHandshakeCommand(m_sessionId, false, true, false));
	}

	private void readLoop(DataInputStream in)
	{
		try
		{
			while (true)
			{
				short id = in.readShort();
				short flags = in.readShort();
				int size = in.readInt();
				if (size < 0)
					throw new IOException("bad payload size " + size);
				byte[] frame = new byte[8 + size];
				DataBuffer buf = new DataBuffer(frame, 0, frame.length);
				buf.putShort(0, id);
				buf.putShort(2, flags);
				buf.putInt(4, size);
				in.readFully(frame, 8, size);
				onCommand(new Command(buf));
			}
		}
		catch (IOException e)
		{
			// phone closed the connection
		}
		finally
		{
			m_closed.countDown();
		}
	}

	private void onCommand(Command cmd) throws IOException
	{
		if (cmd.getCommandID() == SessionHandshakeCommand.ID)
		{
			SessionHandshakeCommand hs = new SessionHandshakeCommand(cmd.getRawCommandData());
			if (hs.isReply() && hs.isSetRequest())
			{
				// the phone rejects our session: pick a new ID and force it
				new SecureRandom().nextBytes(m_sessionId);
				send(new SessionHandshakeCommand(m_sessionId, false, false, true));
			}
			else if (hs.isReply() && hs.isAnnouncement())
			{
				boolean first = m_hostSessionId == null;
				m_hostSessionId = hs.getSessionId();
				if (first)
				{
					send(new DeviceIdentityCommand(m_identity));
					m_sessionReady.countDown();
				}
			}
			return;
		}
		if (cmd.getCommandID() == PingCommand.ID)
		{
			PingCommand ping = new PingCommand(cmd.getRawCommandData());
			if (!ping.isResponse())
			{
				PingCommand reply = new PingCommand();
				reply.setIsResponse(true);
				send(reply);
				return;
			}
		}
		m_received.add(cmd);
	}

	/** Writes a command: the header as three big-endian fields, then the payload. */
	public synchronized void send(Command cmd) throws IOException
	{
		DataBuffer data = cmd.getRawCommandData();
		m_out.writeShort(cmd.getCommandID());
		m_out.writeShort(0);
		m_out.writeInt(data.getSize() - 8);
		m_out.write(data.getData(), data.getPos() + 8, data.getSize() - 8);
		m_out.flush();
	}

	/** Writes raw bytes, e.g. a damaged frame. */
	public synchronized void sendRaw(byte[] bytes) throws IOException
	{
		m_out.write(bytes);
		m_out.flush();
	}

	public boolean awaitSession(long timeoutMs) throws InterruptedException
	{
		return m_sessionReady.await(timeoutMs, TimeUnit.MILLISECONDS);
	}

	public byte[] getHostSessionId()
	{
		return m_hostSessionId;
	}

	public byte[] getSessionId()
	{
		return m_sessionId.clone();
	}

	/** The next received command with this ID, or null after the timeout. */
	public Command expect(int commandId, long timeoutMs) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (true)
		{
			synchronized (m_received)
			{
				for (Iterator<Command> it = m_received.iterator(); it.hasNext();)
				{
					Command c = it.next();
					if (c.getCommandID() == commandId)
					{
						it.remove();
						return c;
					}
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return null;
			Thread.sleep(Math.min(left, 10));
		}
	}

	/** True once the phone has closed the connection. */
	public boolean awaitClosed(long timeoutMs) throws InterruptedException
	{
		return m_closed.await(timeoutMs, TimeUnit.MILLISECONDS);
	}

	@Override
	public void close() throws IOException
	{
		if (m_socket != null)
			m_socket.close();
		if (m_server != null)
			m_server.close();
	}
}
