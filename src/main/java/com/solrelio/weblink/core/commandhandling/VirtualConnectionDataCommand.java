/*
 * Encodes and decodes a command carrying a from-address, a to-address and a data block. After the
 * header, three 4-byte ints hold their lengths in that order, and the three byte runs follow back
 * to back. Each reader rebuilds a run's start from the stored lengths and the container's
 * getPos(), and copyRange bounds-checks it before copying.
 */
package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;

import java.util.Arrays;

public class VirtualConnectionDataCommand extends Command {

    public static final short ID = 0x0051;

    private static final int CMD_FIXED_SIZE = 12;

    public VirtualConnectionDataCommand(DataBuffer container) {
        super(container);
    }

    public byte[] getData() {
        int offset = BINARY_HEADER_SIZE + CMD_FIXED_SIZE;
        int addrlen1 = m_binaryCommandContainer.getInt(BINARY_HEADER_SIZE);
        int addrlen2 = m_binaryCommandContainer.getInt(BINARY_HEADER_SIZE+4);
        int datalen = m_binaryCommandContainer.getInt(BINARY_HEADER_SIZE+8);

        // Data follows the 12 length bytes and both addresses: with address lengths 3 and 5 it
        // starts header + 12 + 8 bytes past getPos(). The sum is done in long so large stored
        // lengths cannot wrap around int.
        long dataOffset = (long) offset + m_binaryCommandContainer.getPos() + addrlen1 + addrlen2;

        return copyRange(dataOffset, datalen);

    }

    private byte[] copyRange(long offset, int length) {
        byte[] buffer = m_binaryCommandContainer.getData();
        // end is the smaller of the backing array length and getPos() + getSize(), so a length
        // read from the buffer cannot reach past either.
        long end = Math.min((long) buffer.length, (long) m_binaryCommandContainer.getPos() + m_binaryCommandContainer.getSize());
        // A negative offset or length, or any run that would pass end, throws instead of copying.
        if (offset < 0 || length < 0 || offset > end || length > end - offset) {
            throw new IndexOutOfBoundsException("Invalid virtual connection data length");
        }
        // Both int casts stay in range because offset + length is at most end, which is at most
        // the array length.
        return Arrays.copyOfRange(buffer, (int) offset, (int) offset + length);
    }

    public byte[] getFromAddress() {
        int offset = BINARY_HEADER_SIZE + CMD_FIXED_SIZE;
        int addrlen = m_binaryCommandContainer.getInt(BINARY_HEADER_SIZE);
        long addrOffset = (long) offset + m_binaryCommandContainer.getPos();

        return copyRange(addrOffset, addrlen);
    }

    public byte[] getToAddress() {
        int offset = BINARY_HEADER_SIZE + CMD_FIXED_SIZE;
        int addrlen = m_binaryCommandContainer.getInt(BINARY_HEADER_SIZE);
        // The to-address starts immediately after the from-address bytes, so its offset adds the
        // first stored length.
        long addrOffset = (long) offset + m_binaryCommandContainer.getPos() + addrlen;
        int addrlen2 = m_binaryCommandContainer.getInt(BINARY_HEADER_SIZE+4);

        return copyRange(addrOffset, addrlen2);
    }

    public VirtualConnectionDataCommand(byte[] fromAddress, byte[] toAddress, byte[] data) {
        // Payload size is the 12 length bytes plus all three arrays; a null array throws
        // NullPointerException here.
        super(ID, CMD_FIXED_SIZE + fromAddress.length + toAddress.length + data.length);
        if (isValid()) {
            int addrlen1 = fromAddress.length;
            int addrlen2 = toAddress.length;
            int datalen = data.length;

            m_binaryCommandContainer.putInt(BINARY_HEADER_SIZE, addrlen1);
            m_binaryCommandContainer.putInt(BINARY_HEADER_SIZE+4, addrlen2);
            m_binaryCommandContainer.putInt(BINARY_HEADER_SIZE+8, datalen);

            // Zero-length runs skip the copy; their length fields still record 0, so the readers
            // return empty arrays.
            if(addrlen1 > 0){
                System.arraycopy(fromAddress, 0, m_binaryCommandContainer.getData(), m_binaryCommandContainer.getPos() + BINARY_HEADER_SIZE + CMD_FIXED_SIZE, addrlen1);
            }

            if(addrlen2 > 0){
                System.arraycopy(toAddress, 0, m_binaryCommandContainer.getData(), m_binaryCommandContainer.getPos() + BINARY_HEADER_SIZE + CMD_FIXED_SIZE + addrlen1, addrlen2);
            }

            if(datalen > 0){
                System.arraycopy(data, 0, m_binaryCommandContainer.getData(), m_binaryCommandContainer.getPos() + BINARY_HEADER_SIZE + CMD_FIXED_SIZE + addrlen1 + addrlen2, datalen);
            }
        }
    }
}
