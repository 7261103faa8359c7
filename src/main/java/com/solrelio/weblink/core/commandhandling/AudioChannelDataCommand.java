/*
 * Carries one block of audio bytes tagged with a channel ID, in a command with ID 0x55. The ID is
 * an int at byte 8, and the audio runs from byte 12 to the end of the command.
 */
package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;

public class AudioChannelDataCommand extends Command {
    // Commands IDs:
    public final static short ID = 0x55;

    // Buffer getters
    public int getChannelID() {
        return m_binaryCommandContainer.getInt(8);
    }

    // using sliced view buffer to prevent copy stream
    public DataBuffer getAudioData() {
        return new DataBuffer(m_binaryCommandContainer.getData(), m_binaryCommandContainer.getPos() + CMD_CONST_SIZE + 8,
                m_binaryCommandContainer.getSize() - CMD_CONST_SIZE - 8);
    }

    public int getAudioDataSize() {
        return m_binaryCommandContainer.getSize() - CMD_CONST_SIZE - 8;
    }

    /**
     * This private 4 is the size of the channel ID field and hides the inherited CMD_CONST_SIZE,
     * which is why the offsets here add a separate 8.
     */
    private final static int CMD_CONST_SIZE = 4;

    public AudioChannelDataCommand(DataBuffer commandData) {
        super(commandData);
    }

    // deep copy data into command buffer
    public AudioChannelDataCommand(int channelID, final byte[] buffer, int offset, int length) {
        super(ID, length + CMD_CONST_SIZE);
        if (this.isValid() == true) {
            m_binaryCommandContainer.putInt(8, channelID);
            // CMD_CONST_SIZE * 3 is 12, the first byte after the channel ID.
            System.arraycopy(buffer, offset, m_binaryCommandContainer.getData(), CMD_CONST_SIZE * 3, length);
        }
    }
}
