/*
 * Carries one int channel id as its whole payload under the start-audio-channel command ID.
 */
package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;

public class StartAudioChannelCommand extends Command 
{
    private static final int CMD_FIXED_SIZE = 4; // int
    public static final short ID = 0x0053;

    public StartAudioChannelCommand(DataBuffer data)
    {
        super(data);
    }

    public StartAudioChannelCommand(int nChannelID)
    {
        super(ID, CMD_FIXED_SIZE);
        if(isValid())
        	m_binaryCommandContainer.putInt(CmdContainerHeader.CMD_HEADER_SIZE, nChannelID);
    }

    public int getChannelID()
    {
    	// Reads the id from the first payload bytes; a decoded command with a shorter payload has
    	// no id field.
    	return m_binaryCommandContainer.getInt(CmdContainerHeader.CMD_HEADER_SIZE);
    }
}
