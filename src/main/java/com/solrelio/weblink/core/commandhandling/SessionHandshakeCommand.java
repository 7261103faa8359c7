/*
 * Carries a session handshake whose payload is a 4-byte intention bit set followed by a 32-byte
 * session id. The constructor ORs the requested intentions into one int, and each is* method tests
 * its own bit, so several intentions can be true at once.
 */
package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;

import java.util.Arrays;

public class SessionHandshakeCommand extends Command
{
    public enum ESessionCommandIntention {
        SCI_None     (0x00000000),
        SCI_Announce (0x00000001),
        SCI_Set      (0x00000002),
        /**
         * This is the sign bit of an int, so a reply intention reads back as a negative number;
         * the getters test it with a mask against zero, so this does not matter.
         */
        SCI_Reply    (0x80000000);

        private final int m_value;
        private ESessionCommandIntention(int value)
        {
            m_value = value;
        }

        public int getValue() { return m_value; }

        /**
         * Byte width of the intention field, also used as the session id's offset after the
         * header.
         */
        public static int getSize() { return 4; }
    };
    
    public static final short ID = (short)254;
    public static final int SESSION_ID_SIZE = 32;

    public SessionHandshakeCommand(DataBuffer data)
    {
        super(data);
    }

    public SessionHandshakeCommand(byte[] sessionId, boolean isReply, boolean isAnnouncement, boolean isSetRequest)
    {
        // The payload is always 36 bytes (4 intention plus 32 id), whatever length the given
        // session id has.
        super(ID, SESSION_ID_SIZE + ESessionCommandIntention.getSize());
        
        if (isValid())
        {
        	// Example: isReply and isAnnouncement together give 0x80000001; all three false give
        	// 0.
        	int intention = 0;
        	if(isReply)
        		intention |= ESessionCommandIntention.SCI_Reply.getValue();
        	
        	if(isAnnouncement)
        		intention |= ESessionCommandIntention.SCI_Announce.getValue();
        	
        	if(isSetRequest)
        		intention |= ESessionCommandIntention.SCI_Set.getValue();
        	
        	m_binaryCommandContainer.putInt(CmdContainerHeader.CMD_HEADER_SIZE, intention);
            
            // A non-null id must hold at least 32 bytes or System.arraycopy throws; only the first
            // 32 are copied.
            if (sessionId != null)
            	System.arraycopy(sessionId, 0, m_binaryCommandContainer.getData(), CmdContainerHeader.CMD_HEADER_SIZE + ESessionCommandIntention.getSize(), SESSION_ID_SIZE);
        }
    }

    public boolean isReply()
    {
    	return (m_binaryCommandContainer.getInt(CmdContainerHeader.CMD_HEADER_SIZE) & ESessionCommandIntention.SCI_Reply.getValue()) != 0;
    }
    
    public boolean isAnnouncement()
    {
    	return (m_binaryCommandContainer.getInt(CmdContainerHeader.CMD_HEADER_SIZE) & ESessionCommandIntention.SCI_Announce.getValue()) != 0;
    }
    
    public boolean isSetRequest()
    {
    	return (m_binaryCommandContainer.getInt(CmdContainerHeader.CMD_HEADER_SIZE) & ESessionCommandIntention.SCI_Set.getValue()) != 0;
    }
    
    public byte[] getSessionId()
    {
    	// Arrays.copyOfRange returns a fresh 32-byte array, so changes by the caller do not reach
    	// the command data.
    	return Arrays.copyOfRange(m_binaryCommandContainer.getData(), m_binaryCommandContainer.getPos() + CmdContainerHeader.CMD_HEADER_SIZE + ESessionCommandIntention.getSize(), m_binaryCommandContainer.getPos() + CmdContainerHeader.CMD_HEADER_SIZE + ESessionCommandIntention.getSize() + SESSION_ID_SIZE);
    }
}
