package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;

/**
 * A WebLink command: a {@link CmdContainerHeader} and its payload in one {@link DataBuffer}.
 * Built either empty for sending (ID and payload size) or around received bytes.
 */
public class Command
{
	/** Size of the container header; payload offsets start here. */
	protected static final int CMD_CONST_SIZE = CmdContainerHeader.CMD_HEADER_SIZE;
	protected static final int BINARY_HEADER_SIZE = CmdContainerHeader.CMD_HEADER_SIZE;

	protected DataBuffer m_binaryCommandContainer;

	public Command(short commandID, int payloadSize)
	{
		if (payloadSize >= 0)
		{
			m_binaryCommandContainer = new DataBuffer(CmdContainerHeader.CMD_HEADER_SIZE + payloadSize);
			CmdContainerHeader.write(m_binaryCommandContainer, commandID, payloadSize);
		}
	}

	public Command(DataBuffer data)
	{
		m_binaryCommandContainer = data;
	}

	/**
	 * Valid when the buffer holds a header whose payload size matches the bytes after it.
	 */
	public boolean isValid()
	{
		DataBuffer data = m_binaryCommandContainer;
		return data != null && data.getSize() >= CmdContainerHeader.CMD_HEADER_SIZE
				&& getPayloadSize(data) == data.getSize() - CmdContainerHeader.CMD_HEADER_SIZE;
	}

	public short getCommandID()
	{
		return CmdContainerHeader.getCommandID(m_binaryCommandContainer);
	}

	public DataBuffer getRawCommandData()
	{
		return m_binaryCommandContainer;
	}

	public static int getPayloadSize(DataBuffer data)
	{
		if (data == null || data.getSize() < CmdContainerHeader.CMD_HEADER_SIZE)
			return 0;
		return CmdContainerHeader.getPayloadSize(data);
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[id=" + (m_binaryCommandContainer != null ? getCommandID() : -1)
				+ ", payload=" + getPayloadSize(m_binaryCommandContainer) + "]";
	}
}
