/*
 * Carries a single signed byte as the frame-rate payload.
 */
package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;

public class SetFpsCommand  extends Command
{

    public static final short ID = 71;
    private static final int CMD_FIXED_SIZE = 1; // byte

    public SetFpsCommand(DataBuffer data)
    {
        super(data);
    }

    public SetFpsCommand(byte nFPS)
    {
        super(ID, CMD_FIXED_SIZE);
        if(isValid())
        {
            m_binaryCommandContainer.putByte(CmdContainerHeader.CMD_HEADER_SIZE, nFPS);
        }
    }

    public byte getFps()
    {
        // The value comes back signed, exactly as stored, so a value written from above 127 reads
        // as negative.
        return m_binaryCommandContainer.getByte(CmdContainerHeader.CMD_HEADER_SIZE);
    }
}
