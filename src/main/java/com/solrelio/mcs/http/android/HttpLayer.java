/*
 * Serves HTTP on a multi-point transport. The constructor registers for new-connection offers.
 * Each accepted offer gets a connection point with a rising ID, and that point stays in
 * m_connections until it reports closing or terminate closes it. findHandler tries the handlers in
 * registration order and falls back to the not-found handler, so it never returns null.
 */
package com.solrelio.mcs.http.android;

import com.solrelio.mcs.common.IMCSConnectionAddress;
import com.solrelio.mcs.common.IMCSDataLayer;
import com.solrelio.mcs.common.IMCSMultiPointLayer;
import com.solrelio.mcs.common.IMCSMultiPointLayerNotification;
import com.solrelio.mcs.common.MCSException;
import com.solrelio.mcs.http.IHttpConnectionPoint;
import com.solrelio.mcs.http.IHttpLayer;
import com.solrelio.mcs.http.IRequestHandler;
import com.solrelio.mcs.http.NotFoundHandler;
import com.solrelio.mcs.http.Request;
import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.mcs.tcpip.TCPIPAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * HTTP on top of a multi-point transport: takes every connection the transport offers for the
 * listen address as an {@link HttpConnectionPoint}, and finds the handler of a request among the
 * registered ones in order, the {@link NotFoundHandler} last.
 */
public class HttpLayer implements IHttpLayer, IMCSMultiPointLayerNotification
{
	private static final String TAG = "HttpLayer";

	private final TCPIPAddress m_listenAddress;
	private final IMCSMultiPointLayer m_transport;
	private final CopyOnWriteArrayList<IRequestHandler> m_handlers = new CopyOnWriteArrayList<IRequestHandler>();
	private final IRequestHandler m_notFoundHandler = new NotFoundHandler();
	private final List<HttpConnectionPoint> m_connections = new ArrayList<HttpConnectionPoint>();
	/**
	 * Starts at 1 and is advanced only under the m_connections lock, so each point gets a distinct
	 * ID even when offers arrive on several transport threads.
	 */
	private int m_nextConnectionID = 1;

	public HttpLayer(TCPIPAddress listenAddress, IMCSMultiPointLayer transport)
	{
		m_listenAddress = listenAddress;
		m_transport = transport;
		transport.registerNotification(this);
	}

	@Override
	public void registerHandler(IRequestHandler handler)
	{
		// addIfAbsent stops a handler from being registered twice, and setHttpParams runs only on
		// its first registration.
		if (handler != null && m_handlers.addIfAbsent(handler))
			handler.setHttpParams(this);
	}

	@Override
	public void unregisterHandler(IRequestHandler handler)
	{
		m_handlers.remove(handler);
	}

	@Override
	public IRequestHandler findHandler(Request request)
	{
		for (IRequestHandler handler : m_handlers)
		{
			if (handler.canProcess(request))
				return handler;
		}
		return m_notFoundHandler;
	}

	@Override
	public boolean newConnectionRequested(IMCSMultiPointLayer multiPointLayer, IMCSConnectionAddress connectionAddress,
			IMCSConnectionAddress myAddress, byte[] connectionParams)
	{
		// An offer whose local address is not within the listen address is left for other
		// listeners; an offer with a null local address is accepted.
		if (myAddress != null && !myAddress.isSubsetOf(m_listenAddress))
			return false;
		try
		{
			IMCSDataLayer layer = multiPointLayer.createConnectionPoint(connectionAddress, myAddress);
			if (layer == null)
				return false;
			HttpConnectionPoint point = new HttpConnectionPoint(layer, this);
			synchronized (m_connections)
			{
				point.setID(m_nextConnectionID++);
				m_connections.add(point);
			}
			// bytes that came before the connection point listened
			point.onDataReceived(layer);
			// Returning true tells the transport that this listener took the connection.
			return true;
		}
		catch (MCSException e)
		{
			MCSLogger.log(TAG, "newConnectionRequested", e);
			return false;
		}
	}

	@Override
	public void onConnectionClosed(IMCSDataLayer connectionLayer, IMCSConnectionAddress myAddress,
			IMCSConnectionAddress remoteAddress)
	{
	}

	@Override
	public void onConnectionClosed(IHttpConnectionPoint connectionPoint)
	{
		synchronized (m_connections)
		{
			m_connections.remove(connectionPoint);
		}
	}

	@Override
	public void terminate()
	{
		// Unregistering first stops new offers from adding points while the list is being emptied.
		m_transport.unregisterNotification(this);
		List<HttpConnectionPoint> open;
		synchronized (m_connections)
		{
			// The points are closed from a copy after the lock is released, so no data-layer close
			// runs while the lock is held.
			open = new ArrayList<HttpConnectionPoint>(m_connections);
			m_connections.clear();
		}
		for (HttpConnectionPoint point : open)
		{
			IMCSDataLayer layer = point.getDataLayer();
			if (layer != null)
				layer.closeConnection();
		}
	}
}
