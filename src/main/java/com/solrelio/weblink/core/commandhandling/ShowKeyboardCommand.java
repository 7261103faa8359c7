package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;

/**
 * Asks the head unit to show its keyboard (command 19). Payload: keyboard type as a short.
 */
public class ShowKeyboardCommand extends Command
{
	public static final short ID = 19;

	public ShowKeyboardCommand(DataBuffer data)
	{
		super(data);
	}

	public ShowKeyboardCommand(short keyboardType)
	{
		super(ID, 2);
		if (isValid())
			m_binaryCommandContainer.putShort(CmdContainerHeader.CMD_HEADER_SIZE, keyboardType);
	}

	public short getKeyboardType()
	{
		return m_binaryCommandContainer.getShort(CmdContainerHeader.CMD_HEADER_SIZE);
	}
}
