package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;

/**
 * The 8-byte header in front of every command on the wire: command ID (short), flags (short,
 * 0), payload size in bytes (int). The payload follows directly.
 */
public final class CmdContainerHeader
{
	public static final int CMD_HEADER_SIZE = 8;

	public static final int ID_OFFSET = 0;
	public static final int FLAGS_OFFSET = 2;
	public static final int PAYLOAD_SIZE_OFFSET = 4;

	private CmdContainerHeader()
	{
	}

	public static void write(DataBuffer container, short commandID, int payloadSize)
	{
		container.putShort(ID_OFFSET, commandID);
		container.putShort(FLAGS_OFFSET, (short) 0);
		container.putInt(PAYLOAD_SIZE_OFFSET, payloadSize);
	}

	public static short getCommandID(DataBuffer container)
	{
		return container.getShort(ID_OFFSET);
	}

	public static int getPayloadSize(DataBuffer container)
	{
		return container.getInt(PAYLOAD_SIZE_OFFSET);
	}
}
