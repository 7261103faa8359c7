package com.solrelio.mcs.approuter;

/**
 * A request to an app server or its answer: the message (request URL or status text), content
 * type, bytes, status code and the HTTP connection it belongs to. An answer that is not the last
 * one is continued by further messages sent for the same connection.
 */
public class AppMessage
{
	public String m_message;
	public String m_contentType;
	public byte[] m_messageData;
	public int m_statusCode;
	public int m_connectionID;
	public boolean m_isLast = true;
	public boolean m_sendOnlyData;

	public AppMessage(String message, String contentType, byte[] messageData, int statusCode, int connectionID)
	{
		m_message = message;
		m_contentType = contentType;
		m_messageData = messageData;
		m_statusCode = statusCode;
		m_connectionID = connectionID;
	}
}
