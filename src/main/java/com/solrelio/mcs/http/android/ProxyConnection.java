/*
 * Bridges one proxy client to the host its request names. Client bytes collect in m_pending until
 * HttpHelper parses a complete request. The host then goes to the proxy for lookup only once, and
 * OnResolveAddressCompleted opens the remote point, flushes the collected bytes and starts
 * relaying both ways. m_remote and m_closed are shared by both layers' callbacks and change only
 * under this object's lock.
 */
package com.solrelio.mcs.http.android;

import com.solrelio.mcs.common.IMCSConnectionAddress;
import com.solrelio.mcs.common.IMCSDataLayer;
import com.solrelio.mcs.common.IMCSDataLayerNotification;
import com.solrelio.mcs.common.IMCSMultiPointLayer;
import com.solrelio.mcs.common.IResolveAddressCompletedNotification;
import com.solrelio.mcs.common.MCSException;
import com.solrelio.mcs.http.Request;
import com.solrelio.mcs.logger.MCSLogger;

import java.io.ByteArrayOutputStream;

/**
 * One client of the HTTP proxy. The request head is collected until its Host is known; the host
 * is looked up through the proxy, a connection to it is opened on the multi-point layer, and from
 * then on bytes are passed both ways until either side closes, which closes the other.
 */
public class ProxyConnection implements IMCSDataLayerNotification, IResolveAddressCompletedNotification
{
	private static final String TAG = "ProxyConnection";

	private final IMCSDataLayer m_client;
	private final IMCSMultiPointLayer m_multiPointLayer;
	private final HttpMultiPointProxy m_proxy;
	private final ByteArrayOutputStream m_pending = new ByteArrayOutputStream();
	private final byte[] m_buffer = new byte[16 * 1024];
	private IMCSDataLayer m_remote;
	private boolean m_lookUpStarted;
	private boolean m_closed;

	public ProxyConnection(IMCSDataLayer client, IMCSMultiPointLayer multiPointLayer, HttpMultiPointProxy proxy)
	{
		m_client = client;
		m_multiPointLayer = multiPointLayer;
		m_proxy = proxy;
		client.registerNotification(this);
		onDataReceived(client);
	}

	@Override
	public void onDataReceived(IMCSDataLayer dataLayer)
	{
		String host = null;
		// Decisions are made under the lock, but the lookup request and the close run after the
		// lock is released, because they call into the proxy and the data layers.
		synchronized (this)
		{
			if (m_closed)
				return;
			if (dataLayer == m_client)
			{
				int read;
				while ((read = m_client.readData(m_buffer, m_buffer.length)) > 0)
				{
					// Once the remote exists, client bytes pass straight through; before that they
					// are kept so that the whole request can be forwarded later.
					if (m_remote != null)
						m_remote.writeData(m_buffer, read);
					else
						m_pending.write(m_buffer, 0, read);
				}
				// Parsing is retried on each arrival until the request is complete; after the
				// lookup starts, further client bytes only collect.
				if (m_remote == null && !m_lookUpStarted)
				{
					byte[] soFar = m_pending.toByteArray();
					try
					{
						Request request = HttpHelper.parseRequest(soFar, soFar.length);
						if (request != null)
						{
							host = hostOf(request);
							m_lookUpStarted = true;
						}
					}
					catch (RuntimeException e)
					{
						MCSLogger.log(TAG, "bad request from client", e);
						host = null;
						m_closed = true;
					}
				}
			}
			else if (dataLayer == m_remote)
			{
				int read;
				while ((read = m_remote.readData(m_buffer, m_buffer.length)) > 0)
					m_client.writeData(m_buffer, read);
			}
		}
		if (m_closed)
			closeConnection();
		else if (host != null)
			m_proxy.requestAddressLookUp(host, this);
	}

	private static String hostOf(Request request)
	{
		String host = request.getHeader("host");
		if (host == null)
		{
			String url = request.getUrl();
			int scheme = url.indexOf("://");
			host = scheme >= 0 ? url.substring(scheme + 3).split("/")[0] : "";
		}
		return host;
	}

	@Override
	public void OnResolveAddressCompleted(int requestIndex, String forWebPage, IMCSConnectionAddress hostAddress)
	{
		IMCSDataLayer remote = null;
		if (hostAddress != null && m_multiPointLayer != null)
		{
			try
			{
				remote = m_multiPointLayer.createConnectionPoint(hostAddress, null);
			}
			catch (MCSException e)
			{
				MCSLogger.log(TAG, "cannot reach " + forWebPage, e);
			}
		}
		if (remote == null)
		{
			closeConnection();
			return;
		}
		synchronized (this)
		{
			// The client may have closed during the lookup; in that case the new remote is closed
			// at once.
			if (m_closed)
			{
				remote.closeConnection();
				return;
			}
			m_remote = remote;
			remote.registerNotification(this);
			// Writing the buffered request inside the lock keeps later client bytes, which wait
			// for the lock, from going ahead of it.
			byte[] request = m_pending.toByteArray();
			m_pending.reset();
			remote.writeData(request, request.length);
		}
		onDataReceived(remote);
	}

	@Override
	public void onConnectionClosed(IMCSDataLayer dataLayer)
	{
		closeConnection();
	}

	public void closeConnection()
	{
		IMCSDataLayer remote;
		synchronized (this)
		{
			// The bad-request path sets m_closed before calling here, so the early return also
			// requires no remote and a client that is no longer ready; otherwise that close would
			// be skipped.
			if (m_closed && m_remote == null && !m_client.isReady())
				return;
			m_closed = true;
			remote = m_remote;
			m_remote = null;
		}
		m_client.unRegisterNotification(this);
		m_client.closeConnection();
		if (remote != null)
		{
			remote.unRegisterNotification(this);
			remote.closeConnection();
		}
		m_proxy.onConnectionClosed(this);
	}
}
