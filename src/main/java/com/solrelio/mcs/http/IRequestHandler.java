package com.solrelio.mcs.http;

/**
 * Serves the requests it can process. A response that is not the last one is followed by
 * {@link #getAdditionalResponseData} until a last piece comes.
 */
public interface IRequestHandler
{
	boolean canProcess(Request request);

	Response processRequest(Request request, int connectionID);

	Response getAdditionalResponseData(int connectionID);

	void setHttpParams(IHttpLayer httpLayer);

	/** The connection went away during processing; true when the handler stopped. */
	boolean interruptProcessing();
}
