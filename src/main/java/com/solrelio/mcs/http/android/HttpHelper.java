/*
 * Turns the bytes received so far into a Request. It finds the blank line that ends the head,
 * splits the request line and the headers, and then waits until Content-Length bytes of body have
 * arrived. Callers such as ProxyConnection call it again with the grown buffer whenever it returns
 * null.
 */
package com.solrelio.mcs.http.android;

import com.solrelio.mcs.http.Request;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Parses an HTTP/1.x request from the bytes received so far.
 */
public final class HttpHelper
{
	private HttpHelper()
	{
	}

	/**
	 * Returns the request once its head and (by Content-Length) its body are complete, null
	 * while bytes are missing. Throws IllegalArgumentException for a malformed head.
	 */
	public static Request parseRequest(byte[] buffer, int length)
	{
		int headEnd = indexOf(buffer, length, new byte[]{'\r', '\n', '\r', '\n'});
		if (headEnd < 0)
			return null;
		String head = new String(buffer, 0, headEnd, StandardCharsets.ISO_8859_1);
		String[] lines = head.split("\r\n");
		String[] requestLine = lines[0].split(" ");
		// Exactly three space-separated parts are required, so a request line with a doubled space
		// is rejected.
		if (requestLine.length != 3 || !requestLine[2].startsWith("HTTP/"))
			throw new IllegalArgumentException("Invalid request line: " + lines[0]);

		Map<String, String> headers = new LinkedHashMap<String, String>();
		for (int i = 1; i < lines.length; i++)
		{
			int colon = lines[i].indexOf(':');
			if (colon <= 0)
				throw new IllegalArgumentException("Invalid header: " + lines[i]);
			// Header names are lower-cased so that the content-length lookup below matches any
			// spelling; a repeated header keeps only its last value.
			headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.US), lines[i].substring(colon + 1).trim());
		}

		int bodyLength = 0;
		String contentLength = headers.get("content-length");
		if (contentLength != null)
		{
			// A non-numeric value makes parseInt throw NumberFormatException, which is itself an
			// IllegalArgumentException.
			bodyLength = Integer.parseInt(contentLength);
			if (bodyLength < 0)
				throw new IllegalArgumentException("Invalid Content-Length");
		}
		// For "GET / HTTP/1.1\r\nHost: a\r\n\r\n", headEnd is 23, so the body starts at 27; with
		// Content-Length 5 the request is returned only once length reaches 32.
		int bodyStart = headEnd + 4;
		if (length - bodyStart < bodyLength)
			return null;
		byte[] body = new byte[bodyLength];
		System.arraycopy(buffer, bodyStart, body, 0, bodyLength);
		return new Request(requestLine[0], requestLine[1], requestLine[2], headers, body);
	}

	/**
	 * Only the first length bytes are searched, so stale bytes past length in a reused buffer
	 * never match.
	 */
	private static int indexOf(byte[] buffer, int length, byte[] pattern)
	{
		outer:
		for (int i = 0; i + pattern.length <= length; i++)
		{
			for (int j = 0; j < pattern.length; j++)
			{
				if (buffer[i + j] != pattern[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}
}
