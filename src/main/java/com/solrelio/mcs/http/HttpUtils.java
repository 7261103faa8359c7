package com.solrelio.mcs.http;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Wire form of responses. The first piece gets a status line and headers: Content-Length when
 * it is also the last piece (the whole body is known), else the body runs until the connection
 * closes. Data-only pieces are the body bytes as they are.
 */
public final class HttpUtils
{
	private HttpUtils()
	{
	}

	public static byte[] getResponseBytes(Response response)
	{
		byte[] data = response.getData();
		if (response.getSendOnlyData())
			return data != null ? data : new byte[0];

		StringBuilder head = new StringBuilder();
		head.append("HTTP/1.1 ").append(response.getStatusCode()).append(' ')
				.append(response.getMessage() != null ? response.getMessage() : "").append("\r\n");
		if (response.getContentType() != null)
			head.append("Content-Type: ").append(response.getContentType()).append("\r\n");
		if (response.getIsLast())
			head.append("Content-Length: ").append(data != null ? data.length : 0).append("\r\n");
		head.append("Connection: close\r\n\r\n");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] headBytes = head.toString().getBytes(StandardCharsets.ISO_8859_1);
		out.write(headBytes, 0, headBytes.length);
		if (data != null)
			out.write(data, 0, data.length);
		return out.toByteArray();
	}
}
