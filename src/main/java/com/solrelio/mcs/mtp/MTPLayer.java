package com.solrelio.mcs.mtp;

/**
 * MTP (PTP/IP-style container) recognition. An MTP container starts with its 32-bit
 * little-endian length, which is at least the 12-byte container header and, for the packets a
 * host sends first (command/data/response/event containers), small; the type in the next 16
 * bits is 1..4.
 */
public final class MTPLayer
{
	public static final int CONTAINER_HEADER_SIZE = 12;
	private static final int MAX_FIRST_PACKET_SIZE = 1024 * 1024;

	private MTPLayer()
	{
	}

	/**
	 * True when the first bytes look like an MTP container: a plausible little-endian length
	 * and, if the type field is present, a known container type.
	 */
	public static boolean isMTPPacket(byte[] header, int size)
	{
		if (header == null || size < 4)
			return false;
		long length = (header[0] & 0xFFL) | ((header[1] & 0xFFL) << 8) | ((header[2] & 0xFFL) << 16)
				| ((header[3] & 0xFFL) << 24);
		if (length < CONTAINER_HEADER_SIZE || length > MAX_FIRST_PACKET_SIZE)
			return false;
		if (size >= 6)
		{
			int type = (header[4] & 0xFF) | ((header[5] & 0xFF) << 8);
			return type >= 1 && type <= 4;
		}
		return true;
	}
}
