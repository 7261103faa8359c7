package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;

/**
 * Asks the head unit to hide its keyboard (command 20). No payload.
 */
public class HideKeyboardCommand extends Command
{
	public static final short ID = 20;

	public HideKeyboardCommand(DataBuffer data)
	{
		super(data);
	}

	public HideKeyboardCommand()
	{
		super(ID, 0);
	}
}
