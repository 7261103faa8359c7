package com.solrelio.mcs.http;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A parsed HTTP request: method, URL (as sent: a path, or an absolute URL through a proxy),
 * version, headers (names in lower case) and body.
 */
public class Request
{
	private final String m_method;
	private final String m_url;
	private final String m_version;
	private final Map<String, String> m_headers;
	private final byte[] m_body;

	public Request(String method, String url, String version, Map<String, String> headers, byte[] body)
	{
		m_method = method;
		m_url = url;
		m_version = version;
		m_headers = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : headers.entrySet())
			m_headers.put(e.getKey().toLowerCase(Locale.US), e.getValue());
		m_body = body != null ? body : new byte[0];
	}

	public String getMethod()
	{
		return m_method;
	}

	public String getUrl()
	{
		return m_url;
	}

	/** The path of the URL, without host and query. */
	public String getPath()
	{
		String url = m_url;
		int scheme = url.indexOf("://");
		if (scheme >= 0)
		{
			int slash = url.indexOf('/', scheme + 3);
			url = slash >= 0 ? url.substring(slash) : "/";
		}
		int query = url.indexOf('?');
		return query >= 0 ? url.substring(0, query) : url;
	}

	public String getVersion()
	{
		return m_version;
	}

	public String getHeader(String name)
	{
		return m_headers.get(name.toLowerCase(Locale.US));
	}

	public Map<String, String> getHeaders()
	{
		return Collections.unmodifiableMap(m_headers);
	}

	public byte[] getBody()
	{
		return m_body;
	}
}
