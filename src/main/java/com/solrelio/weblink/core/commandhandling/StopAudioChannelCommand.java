/*
 * Carries one int channel id as its whole payload under the stop-audio-channel command ID.
 */
package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;

public class StopAudioChannelCommand extends Command 
{
    private static final int CMD_FIXED_SIZE = 4; // int
    public static final short ID = 0x0054;

    public StopAudioChannelCommand(DataBuffer data)
    {
        super(data);
    }

    public StopAudioChannelCommand(int nChannelID)
    {
        super(ID, CMD_FIXED_SIZE);
        if(isValid())
        	m_binaryCommandContainer.putInt(CmdContainerHeader.CMD_HEADER_SIZE, nChannelID);
    }

    public int getChannelID()
    {
    	// The same layout as the start command; only the command ID differs.
    	return m_binaryCommandContainer.getInt(CmdContainerHeader.CMD_HEADER_SIZE);
    }
}
