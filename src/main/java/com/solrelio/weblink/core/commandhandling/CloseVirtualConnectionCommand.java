/*
 * Carries the from address and to address of a virtual connection being closed, in a command with
 * ID 0x50. Two ints after the header hold the lengths of the two byte arrays, which follow back to
 * back. The getters copy each array out, and return an empty array when a stored length would read
 * outside the command.
 */
package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;

import java.util.Arrays;

public class CloseVirtualConnectionCommand extends Command {
    public final static short ID = (short) 0x50;
    /**
     * The two int length fields.
     */
    private final static int CMD_FIXED_SIZE = 8;

    public CloseVirtualConnectionCommand(DataBuffer commandData) {
        super(commandData);
    }

    public byte[] getFromAddress() {
        int m_fromSize = m_binaryCommandContainer.getInt(CMD_CONST_SIZE);
        int offset = m_binaryCommandContainer.getPos() + CMD_CONST_SIZE + CMD_FIXED_SIZE;
        return copyAddress(offset, m_fromSize);
    }

    private byte[] copyAddress(int offset, int length) {
        int end = m_binaryCommandContainer.getPos() + m_binaryCommandContainer.getSize();
        // Checking offset against end first keeps end - offset non-negative, so the length test
        // cannot overflow the way offset + length could.
        if (length < 0 || offset < 0 || offset > end || length > end - offset) {
            return new byte[0];
        }
        return Arrays.copyOfRange(m_binaryCommandContainer.getData(), offset, offset + length);
    }

    public byte[] getToAddress() {
        int m_fromSize = m_binaryCommandContainer.getInt(CMD_CONST_SIZE);
        int m_toSize = m_binaryCommandContainer.getInt(CMD_CONST_SIZE + 4);
        // The from length is bounded before it is added to the offset, so a corrupt value cannot
        // push the to-address start out of int range.
        if (m_fromSize < 0 || m_fromSize > m_binaryCommandContainer.getSize()) {
            return new byte[0];
        }
        int offset = m_binaryCommandContainer.getPos() + CMD_CONST_SIZE + CMD_FIXED_SIZE + m_fromSize;
        return copyAddress(offset, m_toSize);
    }

    public CloseVirtualConnectionCommand(byte[] fromAddress, byte[] toAddress) {
        // Both arrays are dereferenced, so null for either throws NullPointerException; empty
        // arrays give zero-length fields.
        super(ID, CMD_FIXED_SIZE + fromAddress.length + toAddress.length);

        if (isValid()) {
            m_binaryCommandContainer.putInt(CMD_CONST_SIZE, fromAddress.length);
            m_binaryCommandContainer.putInt(CMD_CONST_SIZE + 4, toAddress.length);
            if (fromAddress.length > 0) {
                System.arraycopy(fromAddress, 0, m_binaryCommandContainer.getData(), m_binaryCommandContainer.getPos() + CMD_CONST_SIZE + CMD_FIXED_SIZE, fromAddress.length);
            }
            if (toAddress.length > 0) {
                System.arraycopy(toAddress, 0, m_binaryCommandContainer.getData(), m_binaryCommandContainer.getPos() + CMD_CONST_SIZE + CMD_FIXED_SIZE + fromAddress.length, toAddress.length);
            }
        }
    }
}
