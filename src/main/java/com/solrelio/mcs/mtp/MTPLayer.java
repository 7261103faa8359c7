package com.solrelio.mcs.mtp;

/**
 * MTP recognition. An MTP session opens with a command container from the host: a 32-bit
 * little-endian length from 12 (the container header) to 32 (five parameters), then the
 * container type 1 (command) as 16 bits.
 */
public final class MTPLayer
{
	public static final int CONTAINER_HEADER_SIZE = 12;
	private static final int MAX_COMMAND_CONTAINER_SIZE = CONTAINER_HEADER_SIZE + 5 * 4;
	private static final int CONTAINER_TYPE_COMMAND = 1;

	private MTPLayer()
	{
	}

	/**
	 * True when the first bytes look like an MTP command container: the length of one and, if
	 * the type field is present, the command type.
	 */
	public static boolean isMTPPacket(byte[] header, int size)
	{
		if (header == null || size < 4)
			return false;
		long length = (header[0] & 0xFFL) | ((header[1] & 0xFFL) << 8) | ((header[2] & 0xFFL) << 16)
				| ((header[3] & 0xFFL) << 24);
		if (length < CONTAINER_HEADER_SIZE || length > MAX_COMMAND_CONTAINER_SIZE)
			return false;
		return size < 6 || ((header[4] & 0xFF) | ((header[5] & 0xFF) << 8)) == CONTAINER_TYPE_COMMAND;
	}
}
