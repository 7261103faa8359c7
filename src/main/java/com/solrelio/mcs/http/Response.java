package com.solrelio.mcs.http;

import com.solrelio.mcs.common.IMCSDataLayer;

/**
 * An HTTP response or a further piece of one. The first piece carries status and content type;
 * pieces with "send only data" carry body bytes only. The last piece ends the exchange (the
 * connection closes). A body handler, when set, writes the body itself after the headers.
 */
public class Response
{
	/** Writes a response body straight to the connection. */
	public interface IResponseBodyHandler
	{
		void writeResponseBody(Response response, int connectionID, IMCSDataLayer connection) throws Exception;
	}

	private String m_message;
	private int m_statusCode;
	private String m_contentType;
	private byte[] m_data;
	private boolean m_isLast;
	private boolean m_sendOnlyData;
	private IResponseBodyHandler m_bodyHandler;

	public Response()
	{
		this(null, 200, null, null, false);
	}

	public Response(String message, int statusCode, String contentType, byte[] data, boolean isLast)
	{
		m_message = message;
		m_statusCode = statusCode;
		m_contentType = contentType;
		m_data = data;
		m_isLast = isLast;
	}

	public String getMessage()
	{
		return m_message;
	}

	public int getStatusCode()
	{
		return m_statusCode;
	}

	public String getContentType()
	{
		return m_contentType;
	}

	public byte[] getData()
	{
		return m_data;
	}

	public void setData(byte[] data)
	{
		m_data = data;
	}

	public boolean getIsLast()
	{
		return m_isLast;
	}

	public void setIsLast(boolean isLast)
	{
		m_isLast = isLast;
	}

	public boolean getSendOnlyData()
	{
		return m_sendOnlyData;
	}

	public void setSendOnlyData(boolean sendOnlyData)
	{
		m_sendOnlyData = sendOnlyData;
	}

	public IResponseBodyHandler getResponseBodyHandler()
	{
		return m_bodyHandler;
	}

	public void setResponseBodyHandler(IResponseBodyHandler handler)
	{
		m_bodyHandler = handler;
	}
}
