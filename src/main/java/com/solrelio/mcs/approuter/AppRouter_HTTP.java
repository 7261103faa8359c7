/*
 * Routes HTTP requests to app servers registered by name, starting an app on demand and waiting
 * for it to report its server. Registration, unregistration and server start and stop all update
 * one fixed array of descriptors under that array's lock, and appServerStarted wakes any request
 * thread waiting in processRequest on the same lock. The first piece of an answer comes back
 * directly from the app server. Further pieces arrive through sendAppResponse into a
 * per-connection queue, which the HTTP layer drains with getAdditionalResponseData until a piece
 * marked last, a timeout or interruptProcessing ends it.
 */
package com.solrelio.mcs.approuter;

import com.solrelio.mcs.common.MCSException;
import com.solrelio.mcs.http.IHttpLayer;
import com.solrelio.mcs.http.IRequestHandler;
import com.solrelio.mcs.http.Request;
import com.solrelio.mcs.http.Response;
import com.solrelio.mcs.logger.MCSLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * App router behind the HTTP server: a request for "/&lt;app name&gt;/..." goes to that app's
 * server, which is started through its startup config first when it is not running. Up to 16
 * apps; the platform part keeps the descriptors across runs.
 */
public abstract class AppRouter_HTTP implements IAppRouter, IRequestHandler
{
	private static final String TAG = "AppRouter_HTTP";
	public static final int MAX_APPS = 16;
	private static final long START_TIMEOUT_MS = 5000;
	private static final long RESPONSE_TIMEOUT_MS = 10000;

	/**
	 * Slot i holds the app whose numeric ID is i + 1, and null slots are free. This array is also
	 * the monitor that request threads wait on while an app server starts.
	 */
	protected final AppDescriptor[] m_registeredApps = new AppDescriptor[MAX_APPS];
	/**
	 * Maps a connection ID to the queue of later answer pieces. Whichever side touches a
	 * connection first creates its queue, and the queue is removed once the last piece is taken.
	 */
	private final Map<Integer, LinkedBlockingQueue<AppMessage>> m_pendingResponses =
			new HashMap<Integer, LinkedBlockingQueue<AppMessage>>();
	private IHttpLayer m_httpLayer;

	protected AppRouter_HTTP(IHttpLayer httpLayer)
	{
		if (httpLayer != null)
			httpLayer.registerHandler(this);
	}

	public abstract Object getAppContext();

	public abstract void loadAppDescriptors() throws MCSException;

	public abstract void storeAppDescriptors();

	/**
	 * Linear scan by name, so callers must hold the m_registeredApps lock. A null name matches
	 * nothing, since equals(null) is false.
	 */
	private AppDescriptor find(String appName)
	{
		for (AppDescriptor d : m_registeredApps)
		{
			if (d != null && d.AppID.m_appName.equals(appName))
				return d;
		}
		return null;
	}

	/**
	 * Throws instead of returning null, so appServerStarted, appServerStopped and unregisterApp
	 * fail with an exception on an ID that is not registered.
	 */
	private AppDescriptor find(AppID appID) throws MCSException
	{
		synchronized (m_registeredApps)
		{
			for (AppDescriptor d : m_registeredApps)
			{
				if (d != null && d.AppID.equals(appID))
					return d;
			}
		}
		throw new MCSException("Unknown app " + appID);
	}

	@Override
	public AppID registerApp(String appName, IStartupConfig config) throws MCSException
	{
		// A slash is refused because appNameOf takes only the first path segment as the app name.
		if (appName == null || appName.isEmpty() || appName.contains("/"))
			throw new MCSException("Invalid app name: " + appName);
		AppID id;
		synchronized (m_registeredApps)
		{
			AppDescriptor existing = find(appName);
			// Registering the same name again keeps its ID and replaces only the startup config.
			if (existing != null)
			{
				existing.Config = config;
				id = existing.AppID;
			}
			else
			{
				int free = -1;
				for (int i = 0; i < MAX_APPS && free < 0; i++)
				{
					if (m_registeredApps[i] == null)
						free = i;
				}
				if (free < 0)
					throw new MCSException("Too many apps");
				// IDs are slot positions counted from 1: the first free slot, 0, gives ID 1, and
				// the last slot, 15, gives ID 16.
				id = new AppID(free + 1, appName);
				m_registeredApps[free] = new AppDescriptor(id, config);
			}
		}
		// Persisted after the lock is released; this also runs when an existing entry only had its
		// config replaced.
		storeAppDescriptors();
		return id;
	}

	@Override
	public void unregisterApp(AppID appID) throws MCSException
	{
		synchronized (m_registeredApps)
		{
			AppDescriptor d = find(appID);
			for (int i = 0; i < MAX_APPS; i++)
			{
				// Compared by identity, which clears the slot that holds this descriptor.
				if (m_registeredApps[i] == d)
					m_registeredApps[i] = null;
			}
		}
		storeAppDescriptors();
	}

	@Override
	public AppID findAppByName(String appName) throws MCSException
	{
		synchronized (m_registeredApps)
		{
			AppDescriptor d = find(appName);
			if (d == null)
				throw new MCSException("No app named " + appName);
			return d.AppID;
		}
	}

	@Override
	public void appServerStarted(AppID appID, IAppServer appServer) throws MCSException
	{
		synchronized (m_registeredApps)
		{
			find(appID).Server = appServer;
			// Wakes request threads blocked in processRequest that are waiting for a server to be
			// set.
			m_registeredApps.notifyAll();
		}
	}

	@Override
	public void appServerStopped(AppID appID) throws MCSException
	{
		synchronized (m_registeredApps)
		{
			find(appID).Server = null;
		}
	}

	@Override
	public void sendAppResponse(AppMessage response)
	{
		// The queue may be created here before the HTTP layer polls it, or by
		// getAdditionalResponseData before this piece arrives; in either order the piece is
		// delivered.
		queueFor(response.m_connectionID).add(response);
	}

	private LinkedBlockingQueue<AppMessage> queueFor(int connectionID)
	{
		synchronized (m_pendingResponses)
		{
			LinkedBlockingQueue<AppMessage> q = m_pendingResponses.get(connectionID);
			if (q == null)
			{
				q = new LinkedBlockingQueue<AppMessage>();
				m_pendingResponses.put(connectionID, q);
			}
			return q;
		}
	}

	/**
	 * The first path segment is the app name: "/nav/route" and "/nav" both yield "nav", and a path
	 * that does not start with "/" yields null.
	 */
	private static String appNameOf(Request request)
	{
		String path = request.getPath();
		if (!path.startsWith("/"))
			return null;
		int end = path.indexOf('/', 1);
		return end < 0 ? path.substring(1) : path.substring(1, end);
	}

	@Override
	public boolean canProcess(Request request)
	{
		String name = appNameOf(request);
		synchronized (m_registeredApps)
		{
			return name != null && find(name) != null;
		}
	}

	@Override
	public Response processRequest(Request request, int connectionID)
	{
		AppDescriptor d;
		IAppServer server;
		synchronized (m_registeredApps)
		{
			d = find(appNameOf(request));
			if (d == null)
				return null;
			server = d.Server;
		}
		// An app is started only when no server is known and a config exists to start it with;
		// without a config, a missing server goes straight to 503.
		if (server == null && d.Config != null)
		{
			if (!d.Config.isAppStarted())
				d.Config.startApp(d.AppID);
			// The total wait is at most START_TIMEOUT_MS, because the deadline stays fixed across
			// other wakeups. Math.max keeps each wait above zero, since wait(0) would block
			// without limit.
			long end = System.currentTimeMillis() + START_TIMEOUT_MS;
			synchronized (m_registeredApps)
			{
				try
				{
					while ((server = d.Server) == null && System.currentTimeMillis() < end)
						m_registeredApps.wait(Math.max(1, end - System.currentTimeMillis()));
				}
				catch (InterruptedException e)
				{
					// Restores the interrupt flag and falls through; if no server has been set
					// yet, the request is answered with 503.
					Thread.currentThread().interrupt();
				}
			}
		}
		if (server == null)
		{
			MCSLogger.log(TAG, "app %s did not start", d.AppID);
			return new Response("Service Unavailable", 503, null, null, true);
		}
		// Called outside the lock, so a slow app does not hold up registration or other requests.
		AppMessage answer = server.onNewRequest(new AppMessage(request.getUrl(), request.getHeader("content-type"),
				request.getBody(), 0, connectionID));
		return toResponse(answer);
	}

	private static Response toResponse(AppMessage answer)
	{
		if (answer == null)
			return null;
		Response response = new Response(answer.m_message, answer.m_statusCode, answer.m_contentType,
				answer.m_messageData, answer.m_isLast);
		response.setSendOnlyData(answer.m_sendOnlyData);
		return response;
	}

	@Override
	public Response getAdditionalResponseData(int connectionID)
	{
		try
		{
			// Waits up to RESPONSE_TIMEOUT_MS for the next piece. A timeout gives null, which ends
			// the answer the same way a last piece does.
			AppMessage next = queueFor(connectionID).poll(RESPONSE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
			Response response = toResponse(next);
			// Later pieces carry only body data, whatever the app set in the message.
			if (response != null)
				response.setSendOnlyData(true);
			// The queue is dropped after the last piece or a timeout, so a later sendAppResponse
			// for the same connection starts a new queue.
			if (response == null || response.getIsLast())
			{
				synchronized (m_pendingResponses)
				{
					m_pendingResponses.remove(connectionID);
				}
			}
			return response;
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return null;
		}
	}

	@Override
	public void setHttpParams(IHttpLayer httpLayer)
	{
		m_httpLayer = httpLayer;
	}

	@Override
	public boolean interruptProcessing()
	{
		synchronized (m_pendingResponses)
		{
			// Drops all pending queues; a thread that is already polling keeps its own reference
			// to its queue and returns when the poll times out.
			m_pendingResponses.clear();
		}
		return true;
	}
}
