/*
 * Fallback request handler that accepts any request and answers it, and any follow-up data
 * request, with a final 404 response.
 */
package com.solrelio.mcs.http;

public class NotFoundHandler implements IRequestHandler {

  @Override
  public Response getAdditionalResponseData(int connectionID) {
    return new Response("Not Found", 404, null, null, true);
  }

  @Override
  public Response processRequest(Request request, int connectionID) {
    return new Response("Not Found", 404, null, null, true);
  }

  @Override
  public boolean canProcess(Request request) {
    // Returning true means this handler matches every request.
    return true;
  }

  @Override
  public void setHttpParams(IHttpLayer httpLayer) {
  }

	@Override
	public boolean interruptProcessing() {
		return false;
	}
}
