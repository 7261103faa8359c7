/*
 * Stand-in for the peer device on the USB bus when the SDK is the USB host (Android Open
 * Accessory; a device, not rebuilt). A Robolectric shadow of UsbDeviceConnection: it answers the
 * AOA control requests (51: protocol version 2, 52: identity strings, kept in IDENTITY, 53: start
 * accessory mode, after which START_ACCESSORY runs so the test can re-enumerate the device), and
 * carries the bulk endpoints over a localhost socket to a HeadUnit stand-in listening on
 * PEER_PORT. Test source only.
 */
package headunit;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(UsbDeviceConnection.class)
public class AoaPeerConnection extends ShadowUsbDeviceConnection
{
	public static final List<String> IDENTITY = new CopyOnWriteArrayList<String>();
	public static volatile Runnable START_ACCESSORY;
	public static volatile int PEER_PORT;

	private Socket m_socket;

	private synchronized Socket socket() throws IOException
	{
		if (m_socket == null)
			m_socket = new Socket(InetAddress.getLoopbackAddress(), PEER_PORT);
		return m_socket;
	}

	@Implementation
	protected boolean claimInterface(UsbInterface intf, boolean force)
	{
		return true;
	}

	@Implementation
	protected boolean releaseInterface(UsbInterface intf)
	{
		return true;
	}

	@Implementation
	protected int getFileDescriptor()
	{
		Socket s = m_socket;
		return s != null && s.isClosed() ? -1 : 3;
	}

	@Implementation
	protected synchronized void close() throws IOException
	{
		if (m_socket != null)
			m_socket.close();
	}

	@Implementation
	protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout)
	{
		switch (request)
		{
			case 51:
				buffer[0] = 2;
				buffer[1] = 0;
				return 2;
			case 52:
				IDENTITY.add(new String(buffer, 0, length));
				return length;
			case 53:
				Runnable start = START_ACCESSORY;
				if (start != null)
					start.run();
				return 0;
			default:
				return -1;
		}
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout)
	{
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout)
	{
		try
		{
			Socket s = socket();
			if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT)
			{
				s.getOutputStream().write(buffer, offset, length);
				return length;
			}
			s.setSoTimeout(Math.max(1, timeout));
			return s.getInputStream().read(buffer, offset, length);
		}
		catch (SocketTimeoutException e)
		{
			return 0;
		}
		catch (IOException e)
		{
			return -1;
		}
	}
}
