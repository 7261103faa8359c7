package com.solrelio.mcs.http;

/**
 * The HTTP server side: keeps the request handlers and the open connections.
 */
public interface IHttpLayer
{
	void registerHandler(IRequestHandler handler);

	void unregisterHandler(IRequestHandler handler);

	IRequestHandler findHandler(Request request);

	void onConnectionClosed(IHttpConnectionPoint connectionPoint);

	void terminate();
}
