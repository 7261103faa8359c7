/*
 * Carries one flag byte after the header: the boolean constructor writes 1 for show and 0 for
 * hide, and getShowWaitIndicator treats any nonzero byte as show.
 */
package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;

public class WaitIndicatorCommand extends Command {

    public static final short ID = 0x0015;

    private static final int CMD_FIXED_SIZE = 1;

    public WaitIndicatorCommand(DataBuffer container) {
        super(container);
    }

    public boolean getShowWaitIndicator() {
        return m_binaryCommandContainer.getByte(BINARY_HEADER_SIZE) != 0;
    }

    public WaitIndicatorCommand(boolean showWaitIndicator) {
        super(ID, CMD_FIXED_SIZE);
        // The flag is written only when isValid() reports true.
        if (isValid()) {
            m_binaryCommandContainer.putByte(BINARY_HEADER_SIZE, (byte)(showWaitIndicator ? 1 : 0));
        }
    }
}
