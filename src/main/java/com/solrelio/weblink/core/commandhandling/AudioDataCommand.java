/*
 * Carries raw audio bytes as the entire payload of a command with ID 0x45. The payload is copied
 * in from an array slice or a ByteBuffer and read back as a DataBuffer over everything after the
 * header.
 */
package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;

import java.nio.ByteBuffer;

public class AudioDataCommand extends Command {
    // Commands IDs:
    public final static short ID = 0x45;

    public AudioDataCommand(final DataBuffer commandData) {
        super(commandData);
    }

    // using sliced view buffer to prevent copy stream
    public DataBuffer getAudioData() {
        return new DataBuffer(m_binaryCommandContainer.getData(), m_binaryCommandContainer.getPos() + CMD_CONST_SIZE,
            m_binaryCommandContainer.getSize() - CMD_CONST_SIZE);
    }

    public int getAudioDataSize() {
        return m_binaryCommandContainer.getSize() - CMD_CONST_SIZE;
    }

    // deep copy data into command buffer
    public AudioDataCommand(final byte[] buffer, int offset, int length)
    {
        super(ID, length);
        if(this.isValid() == true)
        {
            System.arraycopy(buffer, offset, m_binaryCommandContainer.getData(), CMD_CONST_SIZE, length);
        }
    }

    public AudioDataCommand(ByteBuffer byteBuffer)
    {
        // The payload is the ByteBuffer's remaining bytes; the get() below consumes them, leaving
        // the ByteBuffer's position at its limit.
        super(ID, byteBuffer.limit()-byteBuffer.position());
        if(this.isValid())
            byteBuffer.get(m_binaryCommandContainer.getData(),m_binaryCommandContainer.getPos()+CMD_CONST_SIZE,byteBuffer.limit()-byteBuffer.position());
    }
}
