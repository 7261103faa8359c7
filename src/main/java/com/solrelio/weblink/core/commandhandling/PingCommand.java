package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;

/**
 * Only the first of the two payload bytes is used, as flags: bit 0 is response, bit 1 is regular,
 * bit 2 is sender inactive.
 */
public class PingCommand extends Command {

    public static final short ID = 76;
    private static final short PAYLOAD_SIZE = 2;

    private static final byte RESPONSE_BITMASK = (byte)0x01; // 00000001 is the first bit (filled means RESPONSE)
	private static final byte REGULAR_BITMASK = (byte)0x02; // 00000010 is the second bit (filled means REGULAR)
    private static final byte INACTIVE_BITMASK = (byte)0x04; // 00000100 is the third bit (filled means SENDER INACTIVE)

    public PingCommand(DataBuffer data) {
        super(data);
    }

    public PingCommand()
    {
        super(ID, PAYLOAD_SIZE);
    }

    public boolean isRegularPingCommand() {
        return ((m_binaryCommandContainer.getByte(CmdContainerHeader.CMD_HEADER_SIZE) & REGULAR_BITMASK) == REGULAR_BITMASK);
    }

    public boolean isResponse() {
        return ((m_binaryCommandContainer.getByte(CmdContainerHeader.CMD_HEADER_SIZE) & RESPONSE_BITMASK) == RESPONSE_BITMASK);
    }

    public boolean isSenderInactive() {
        return ((m_binaryCommandContainer.getByte(CmdContainerHeader.CMD_HEADER_SIZE) & INACTIVE_BITMASK) == INACTIVE_BITMASK);
    }

    /**
     * Changes only the regular bit and keeps the others. For example, 0x05 becomes 0x07 when set
     * to true, and 0x07 becomes 0x05 when set to false.
     */
    public void setIsRegularPingCommand(boolean isRegularPingCommand) {
        byte bitmask = m_binaryCommandContainer.getByte(CmdContainerHeader.CMD_HEADER_SIZE);
        bitmask |= REGULAR_BITMASK;    //set the bit on to avoid affecting other bits
        bitmask &= isRegularPingCommand ? 0xFF : ~REGULAR_BITMASK; //0xFF or same except for the second bit
        m_binaryCommandContainer.putByte(CmdContainerHeader.CMD_HEADER_SIZE, bitmask);
    }

    /**
     * Changes only the response bit. For example, 0x06 becomes 0x07 when set to true.
     */
    public void setIsResponse(boolean isResponse) {
        byte bitmask = m_binaryCommandContainer.getByte(CmdContainerHeader.CMD_HEADER_SIZE);
        bitmask |= RESPONSE_BITMASK;    //set the bit on to avoid affecting other bits
        bitmask &= isResponse ? 0xFF :  ~RESPONSE_BITMASK; //0xFF or same except for the first bit
        m_binaryCommandContainer.putByte(CmdContainerHeader.CMD_HEADER_SIZE, bitmask);
    }

    /**
     * Changes only the inactive bit. For example, 0x03 becomes 0x07 when set to true.
     */
    public void setIsSenderInactive(boolean isSenderInactive) {
        byte bitmask = m_binaryCommandContainer.getByte(CmdContainerHeader.CMD_HEADER_SIZE);
        bitmask |= INACTIVE_BITMASK;    //set the bit on to avoid affecting other bits
        bitmask &= isSenderInactive ? 0xFF : ~INACTIVE_BITMASK; //0xFF or same except for the third bit
        m_binaryCommandContainer.putByte(CmdContainerHeader.CMD_HEADER_SIZE, bitmask);
    }
}
