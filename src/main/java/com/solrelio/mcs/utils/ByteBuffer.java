/*
 * Wraps a byte array with its size, copying the first size bytes of the input array when built
 * from one.
 */
package com.solrelio.mcs.utils;

public class ByteBuffer
{

	public ByteBuffer(int size)
	{
		// A zero or negative size leaves the data null, so getData then returns null while getSize
		// returns that size.
		m_data = size>0 ? new byte[size] : null;
		m_size = size;
	}

	public ByteBuffer(byte[] data, int size)
	{
		m_size = size;
		m_data = size>0 ? new byte[size] : null;
		if (size>0)
			System.arraycopy(data, 0, m_data, 0, size);	
	}

	public byte[] getData()
	{
		return m_data;
	}
	
	public int getSize()
	{
		return m_size;
	}

	private byte[] m_data = null;
	private int m_size = 0;

}
