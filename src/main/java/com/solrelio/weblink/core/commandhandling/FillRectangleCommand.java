/*
 * Builds and reads a rectangle-fill command whose payload is four ints (width, height, flags, app
 * id, in that order) followed by raw image bytes. The image length is not stored; it is derived
 * from the command size minus the header and the 16 fixed bytes.
 */
package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;

import java.nio.ByteBuffer;

public class FillRectangleCommand extends Command
{
    public static final short ID = 1;
    /**
     * These are the four 4-byte ints for width, height, flags and app id.
     */
    private static final int CMD_FIXED_SIZE = 4 + 4 + 4 + 4; 

    /**
     * Single-bit values, so several flags can be combined with bitwise OR into the flags int.
     */
    public static enum EFlags
    {
    	Reserved                  			(0x00000001),
    	FrameOrientationLandscape     		(0x00000002),
    	FrameOrientationReverse      			(0x00000004),
    	
    	FrameNoRootView          			(0x00000008),
    	FrameNoSubViews              		(0x00000010),
    	FrameDrawOverlay            		(0x00000020),
    	AudioStarted            			(0x00000040);

    	private final int mValue;
    	EFlags(int value)
    	{
    		mValue = value;
    	}

    	public int getValue() { return mValue; }
    };

    public FillRectangleCommand(DataBuffer data)
    {
        super(data);
    }

    public FillRectangleCommand(int appId, int width, int height, int flags, ByteBuffer imageData)
    {
        // Only the bytes between the buffer's position and its limit are counted. Example: 100
        // remaining image bytes give a payload of 116.
        super(ID, imageData.limit() - imageData.position() + CMD_FIXED_SIZE);
        
        if (isValid())
        {
            m_binaryCommandContainer.putInt(CmdContainerHeader.CMD_HEADER_SIZE, width);
            m_binaryCommandContainer.putInt(CmdContainerHeader.CMD_HEADER_SIZE + 4, height);
            m_binaryCommandContainer.putInt(CmdContainerHeader.CMD_HEADER_SIZE + 8, flags);
            m_binaryCommandContainer.putInt(CmdContainerHeader.CMD_HEADER_SIZE + 12, appId);

            // This bulk get advances imageData's position to its limit, so the caller's buffer has
            // no remaining bytes afterwards.
            imageData.get(m_binaryCommandContainer.getData(), m_binaryCommandContainer.getPos() + CmdContainerHeader.CMD_HEADER_SIZE + CMD_FIXED_SIZE, imageData.limit() - imageData.position());
        }        
    }

    
    public int getWidth()
    {
        return m_binaryCommandContainer.getInt(CmdContainerHeader.CMD_HEADER_SIZE);
    }

    public int getHeight()
    {
        return m_binaryCommandContainer.getInt(CmdContainerHeader.CMD_HEADER_SIZE + 4);
    }

    public int getAppID()
    {
        return m_binaryCommandContainer.getInt(CmdContainerHeader.CMD_HEADER_SIZE + 12);
    }

    public DataBuffer getImageData()
    {
        // The result points into this command's backing array at the offset just past the fixed
        // fields.
        return new DataBuffer(m_binaryCommandContainer.getData(), m_binaryCommandContainer.getPos() + CmdContainerHeader.CMD_HEADER_SIZE + CMD_FIXED_SIZE, m_binaryCommandContainer.getSize() - CmdContainerHeader.CMD_HEADER_SIZE - CMD_FIXED_SIZE);
    }

    public int getImageSize()
    {
        // Example: for a 116-byte payload this returns 100.
        return m_binaryCommandContainer.getSize() - CmdContainerHeader.CMD_HEADER_SIZE - CMD_FIXED_SIZE;
    }    
}
