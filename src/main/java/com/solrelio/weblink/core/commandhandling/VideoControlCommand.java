/*
 * Builds and reads a command whose payload is one 4-byte int action, written right after the
 * binary header; ACTION_START and ACTION_STOP are the values meant for that slot.
 */
package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;

public class VideoControlCommand extends Command {

    public static final short ID = 0x0021;

    public static final int ACTION_START = 0;
    public static final int ACTION_STOP = 1;

    private static final int CMD_FIXED_SIZE = 4;

    public VideoControlCommand(DataBuffer container) {
        super(container);
    }

    public int getAction() {
        return m_binaryCommandContainer.getInt(BINARY_HEADER_SIZE);
    }


    public VideoControlCommand(int action) {
        super(ID, CMD_FIXED_SIZE);
        // The action is written only when isValid() reports true, so a failed base construction
        // leaves the payload unwritten.
        if (isValid()) {
            m_binaryCommandContainer.putInt(BINARY_HEADER_SIZE, action);
        }
    }
}
