/*
 * Carries a client time and a server time as two 8-byte longs, with the client time first at
 * payload offset 0 and the server time at offset 8.
 */
package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;

public class SyncSessionTimeCommand extends Command
{

    public static final short ID = 0x49;
    private static final int CMD_FIXED_SIZE = 8 + 8; // 2 x long

    public SyncSessionTimeCommand(DataBuffer data)
    {
        super(data);
    }

    /**
     * Both values are written without conversion, so the units are whatever the caller supplies.
     */
    public SyncSessionTimeCommand(long nClientTime, long nServerTime)
    {
        super(ID, CMD_FIXED_SIZE);
        if(isValid())
        {
            m_binaryCommandContainer.putLong(CmdContainerHeader.CMD_HEADER_SIZE, nClientTime);
            m_binaryCommandContainer.putLong(CmdContainerHeader.CMD_HEADER_SIZE + 8, nServerTime);
        }
    }

    public long getCurrentClientTime()
    {
        return m_binaryCommandContainer.getLong(CmdContainerHeader.CMD_HEADER_SIZE);
    }

    public long getCurrentServerTime()
    {
    	// Reads at offset 8, just after the client time, matching the constructor's layout.
    	return m_binaryCommandContainer.getLong(CmdContainerHeader.CMD_HEADER_SIZE + 8);
    }
}
