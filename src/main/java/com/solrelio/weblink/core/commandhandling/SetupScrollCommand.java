/*
 * Carries two ints for a scrollable document size, with width at payload offset 0 and height at
 * offset 4.
 */
package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;

public class SetupScrollCommand extends Command 
{   
  
    public static final short ID = 64;
    private static final int CMD_FIXED_SIZE = 4 + 4; // w + h
    
    public SetupScrollCommand(DataBuffer data)
    {
        super(data);
    }
    
    /**
     * The parameters come as height then width, but width is stored first; the getters read the
     * same layout, so they round-trip.
     */
    public SetupScrollCommand(int nHeight, int nWidth)
    {
        super(ID, CMD_FIXED_SIZE);
        if(isValid())
        {
            m_binaryCommandContainer.putInt(CmdContainerHeader.CMD_HEADER_SIZE, nWidth);
            m_binaryCommandContainer.putInt(CmdContainerHeader.CMD_HEADER_SIZE + 4, nHeight);
        }
    }
    
    public int getDocumentWidth()
    {
        return m_binaryCommandContainer.getInt(CmdContainerHeader.CMD_HEADER_SIZE);
    }

    public int getDocumentHeight()
    {
        return m_binaryCommandContainer.getInt(CmdContainerHeader.CMD_HEADER_SIZE + 4);
    }
}
