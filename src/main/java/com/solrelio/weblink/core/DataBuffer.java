package com.solrelio.weblink.core;

/**
 * A window of {@code size} bytes starting at {@code pos} of a byte array. Offsets of the get/put
 * methods are relative to {@code pos}; multi-byte values are big-endian (network order). Reads or
 * writes outside the window throw IndexOutOfBoundsException.
 */
public class DataBuffer
{
	private final byte[] m_data;
	private final int m_pos;
	private final int m_size;

	public DataBuffer(int size)
	{
		this(new byte[size], 0, size);
	}

	public DataBuffer(byte[] data, int pos, int size)
	{
		if (data == null || pos < 0 || size < 0 || pos + size > data.length)
			throw new IndexOutOfBoundsException("Invalid buffer window");
		m_data = data;
		m_pos = pos;
		m_size = size;
	}

	public byte[] getData()
	{
		return m_data;
	}

	public int getPos()
	{
		return m_pos;
	}

	public int getSize()
	{
		return m_size;
	}

	private int index(int offset, int length)
	{
		if (offset < 0 || length < 0 || offset + length > m_size)
			throw new IndexOutOfBoundsException("offset " + offset + " + " + length + " outside buffer of " + m_size);
		return m_pos + offset;
	}

	public byte getByte(int offset)
	{
		return m_data[index(offset, 1)];
	}

	public void putByte(int offset, byte value)
	{
		m_data[index(offset, 1)] = value;
	}

	public short getShort(int offset)
	{
		int i = index(offset, 2);
		return (short) (((m_data[i] & 0xFF) << 8) | (m_data[i + 1] & 0xFF));
	}

	public void putShort(int offset, short value)
	{
		int i = index(offset, 2);
		m_data[i] = (byte) (value >> 8);
		m_data[i + 1] = (byte) value;
	}

	public int getInt(int offset)
	{
		int i = index(offset, 4);
		return ((m_data[i] & 0xFF) << 24) | ((m_data[i + 1] & 0xFF) << 16)
				| ((m_data[i + 2] & 0xFF) << 8) | (m_data[i + 3] & 0xFF);
	}

	public void putInt(int offset, int value)
	{
		int i = index(offset, 4);
		m_data[i] = (byte) (value >> 24);
		m_data[i + 1] = (byte) (value >> 16);
		m_data[i + 2] = (byte) (value >> 8);
		m_data[i + 3] = (byte) value;
	}

	public long getLong(int offset)
	{
		index(offset, 8);
		return ((long) getInt(offset) << 32) | (getInt(offset + 4) & 0xFFFFFFFFL);
	}

	public void putLong(int offset, long value)
	{
		index(offset, 8);
		putInt(offset, (int) (value >> 32));
		putInt(offset + 4, (int) value);
	}

	public float getFloat(int offset)
	{
		return Float.intBitsToFloat(getInt(offset));
	}

	public void putFloat(int offset, float value)
	{
		putInt(offset, Float.floatToIntBits(value));
	}

	/** Copies {@code length} bytes at {@code offset} into {@code dst} from {@code dstOffset}. */
	public void peekBytes(int offset, int dstOffset, byte[] dst, int length)
	{
		System.arraycopy(m_data, index(offset, length), dst, dstOffset, length);
	}

	/** Copies {@code length} bytes of {@code src} from {@code srcOffset} to {@code offset}. */
	public void putBytes(int offset, byte[] src, int srcOffset, int length)
	{
		System.arraycopy(src, srcOffset, m_data, index(offset, length), length);
	}

	/** Reads a byte from a field of {@code length} bytes; the field must hold it. */
	public byte getByte(int offset, int length)
	{
		checkField(length, 1);
		return getByte(offset);
	}

	/** Reads a short from a field of {@code length} bytes; the field must hold it. */
	public short getShort(int offset, int length)
	{
		checkField(length, 2);
		return getShort(offset);
	}

	/** Reads an int from a field of {@code length} bytes; the field must hold it. */
	public int getInt(int offset, int length)
	{
		checkField(length, 4);
		return getInt(offset);
	}

	private static void checkField(int length, int needed)
	{
		if (length < needed)
			throw new IndexOutOfBoundsException("field of " + length + " bytes cannot hold " + needed);
	}
}
