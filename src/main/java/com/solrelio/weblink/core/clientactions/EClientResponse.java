/*
 * Maps each client action result to its numeric code; fromCode scans the values and returns null
 * for any code not listed, such as 7.
 */
package com.solrelio.weblink.core.clientactions;

/**
 * Result code of a client action response (command 193).
 */
public enum EClientResponse
{
	CR_Success(0),
	CR_Failed(1),
	CR_NotSupported(2),
	CR_Denied(3);

	private final int m_code;

	EClientResponse(int code)
	{
		m_code = code;
	}

	public int getCode()
	{
		return m_code;
	}

	public static EClientResponse fromCode(int code)
	{
		for (EClientResponse r : values())
		{
			if (r.m_code == code)
				return r;
		}
		return null;
	}
}
