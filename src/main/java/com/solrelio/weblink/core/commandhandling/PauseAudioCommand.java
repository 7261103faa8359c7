/*
 * Carries a single int payload in which 1 is written for pause and 0 for resume.
 */
package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;

public class PauseAudioCommand extends Command
{
    public static final short ID = 70;
    private static final int CMD_FIXED_SIZE = 4; // int

    public PauseAudioCommand(DataBuffer data)
    {
        super(data);
    }

    public PauseAudioCommand(boolean pause)
    {
        super(ID, CMD_FIXED_SIZE);
        if(isValid())
        	m_binaryCommandContainer.putInt(CmdContainerHeader.CMD_HEADER_SIZE, pause ? 1 : 0);
    }

    public boolean getPause()
    {
        int n = m_binaryCommandContainer.getInt(CmdContainerHeader.CMD_HEADER_SIZE);
    	// Any non-zero value reads as paused, not only 1.
    	return (n != 0);
    }
}
