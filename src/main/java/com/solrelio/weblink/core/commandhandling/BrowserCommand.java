package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;

/**
 * Browser navigation from the head unit (command 18). Payload: action as a short
 * (0 = back, 1 = home).
 */
public class BrowserCommand extends Command
{
	public static final short ID = 18;
	public static final short ACTION_BACK = 0;
	public static final short ACTION_HOME = 1;

	public BrowserCommand(DataBuffer data)
	{
		super(data);
	}

	public BrowserCommand(short action)
	{
		super(ID, 2);
		if (isValid())
			m_binaryCommandContainer.putShort(CmdContainerHeader.CMD_HEADER_SIZE, action);
	}

	public short getAction()
	{
		return m_binaryCommandContainer.getShort(CmdContainerHeader.CMD_HEADER_SIZE);
	}
}
