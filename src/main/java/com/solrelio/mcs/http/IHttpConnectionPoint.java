package com.solrelio.mcs.http;

import com.solrelio.mcs.common.IMCSDataLayer;

/**
 * One client connection of the HTTP server.
 */
public interface IHttpConnectionPoint
{
	IMCSDataLayer getDataLayer();

	int getID();

	void sendResponse(Response response);
}
