/*
 * Encodes and decodes a list of audio channel mappings in a command with ID 0x52; each mapping
 * holds an ID, an output type, an audio format and a list of integer audio types. The payload
 * starts with the channel count at byte 8 and the total record size at byte 12, followed from byte
 * 16 by one variable-length record per mapping. putChannelBytes and getChannelBytes must handle
 * the fields in the same order, and each returns the offset where the next record begins. Decoding
 * clamps any count read from the buffer to what the buffer can hold.
 */
package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;
import com.solrelio.weblink.core.audioconfig.AudioFormat;
import com.solrelio.weblink.core.audioconfig.EAudioCodec;
import com.solrelio.weblink.core.audioconfig.EAudioOutputType;
import com.solrelio.weblink.core.audioconfig.EEndianness;
import com.solrelio.weblink.core.audioconfig.WLAudioChannelMapping;

import java.util.ArrayList;
import java.util.List;

public class AudioChannelConfigCommand extends Command {
    // Commands IDs:
    public final static short ID = 0x52; // 82

    // Buffer getters:
    public int getChannelCount() {
        return m_binaryCommandContainer.getInt(CMD_CONST_SIZE);
    }

    public int getMappingPayloadSize() {
        return m_binaryCommandContainer.getInt(CMD_CONST_SIZE + 4);
    }

    /**
     * Size of the two int counts ahead of the records; this private constant hides the inherited
     * CMD_CONST_SIZE, so every use of it in this class means 8.
     */
    private final static int CMD_CONST_SIZE = 8;
    /**
     * The fixed part of a record is nine ints (size, ID, six format values, audio type count) plus
     * four single-byte fields, 36 + 4 = 40 bytes; a mapping with 2 audio types therefore takes 40
     * + 8 = 48 bytes.
     */
    private final static int CMD_DYNAMIC_UNIT_SIZE = 40; // audio channel fixed size is 40 bytes + 4 bytes per audio type

    public AudioChannelConfigCommand(final DataBuffer commandData) {
        super(commandData);
    }

    public AudioChannelConfigCommand(List<WLAudioChannelMapping> mappings) {
        // The size passed up is the records plus 8 bytes for the two counts; for mappings with 1
        // and 0 audio types that is 44 + 40 + 8 = 92.
        super(ID, calculatePayload(mappings) + CMD_CONST_SIZE);
        if (this.isValid() == true) {
            final int count = mappings.size();
            m_binaryCommandContainer.putInt(CMD_CONST_SIZE, count);
            // The size field counts only the records, not the two count fields themselves.
            m_binaryCommandContainer.putInt(CMD_CONST_SIZE + 4, calculatePayload(mappings));
            int offset = CMD_CONST_SIZE * 2;
            for (final WLAudioChannelMapping mapping : mappings) {
                offset = putChannelBytes(mapping, offset);
            }
        }
    }

    /**
     * Decodes records from byte 16, trusting the stored channel count only as far as the buffer
     * has room for fixed-size records.
     */
    public List<WLAudioChannelMapping> getChannelMappings() {
        int offset = CMD_CONST_SIZE * 2;
        final int size = m_binaryCommandContainer.getSize();
        // Caps the count by how many 40-byte records fit: with size 100, (100 - 16) / 40 = 2, so a
        // header claiming 5 channels yields at most 2; a negative count becomes 0.
        final int count = Math.max(0, Math.min(getChannelCount(), (size - offset) / CMD_DYNAMIC_UNIT_SIZE));
        final List<WLAudioChannelMapping> mappingList = new ArrayList<WLAudioChannelMapping>(count);
        // The loop also stops once less than one fixed record remains, because records carrying
        // audio types are longer than 40 bytes and may use up the space the cap assumed.
        for (int i = 0; i < count && offset >= 0 && size - offset >= CMD_DYNAMIC_UNIT_SIZE; i++) {
            offset = getChannelBytes(mappingList, offset);
        }
        return mappingList;
    }

    /**
     * Sums 40 bytes plus 4 per audio type for each mapping; an empty list gives 0.
     */
    private static int calculatePayload(List<WLAudioChannelMapping> mappings) {
        int payloadSize = 0;
        for (final WLAudioChannelMapping mapping : mappings) {
            payloadSize += CMD_DYNAMIC_UNIT_SIZE + (mapping.getAudioTypes().size() * 4);
        }
        return payloadSize;
    }

    /**
     * Writes one record at byteOffset in the order getChannelBytes reads it back, and returns the
     * offset just past its last audio type.
     */
    private int putChannelBytes(WLAudioChannelMapping audioChannel, int byteOffset) {
        // total size:
        m_binaryCommandContainer.putInt(byteOffset, CMD_DYNAMIC_UNIT_SIZE + (audioChannel.getAudioTypes().size() * 4));
        byteOffset += 4;
        // channel id
        m_binaryCommandContainer.putInt(byteOffset, audioChannel.getChannelID());
        byteOffset += 4;
        // audio type
        m_binaryCommandContainer.putByte(byteOffset, (byte) audioChannel.getAudioOutputType().getValue());
        byteOffset++;
        final AudioFormat audioFormat = audioChannel.getAudioFormat();
        // is dummy
        m_binaryCommandContainer.putByte(byteOffset, audioFormat.isDummyFormat() ? (byte) 1 : (byte) 0);
        byteOffset++;
        // audio codec:
        m_binaryCommandContainer.putByte(byteOffset, (byte) audioFormat.getAudioCodec().getValue());
        byteOffset++;
        // endianness
        m_binaryCommandContainer.putByte(byteOffset, (byte) audioFormat.getByteOrder().getValue());
        byteOffset++;
        // channels count
        m_binaryCommandContainer.putInt(byteOffset, audioFormat.getChannelCount());
        byteOffset += 4;
        // sample rate
        m_binaryCommandContainer.putInt(byteOffset, audioFormat.getSampleRate());
        byteOffset += 4;
        // bits per channel
        m_binaryCommandContainer.putInt(byteOffset, audioFormat.getBitsPerChannel());
        byteOffset += 4;
        // frames per packet
        m_binaryCommandContainer.putInt(byteOffset, audioFormat.getFramePerPacket());
        byteOffset += 4;
        // bytes per frame
        m_binaryCommandContainer.putInt(byteOffset, audioFormat.getBytesPerFrame());
        byteOffset += 4;
        // bytes per packet
        m_binaryCommandContainer.putInt(byteOffset, audioFormat.getBytesPerPacket());
        byteOffset += 4;
        // number of audio types attached to this channel
        m_binaryCommandContainer.putInt(byteOffset, audioChannel.getAudioTypes().size());
        byteOffset += 4;
        for (int audioType : audioChannel.getAudioTypes()) {
            m_binaryCommandContainer.putInt(byteOffset, audioType);
            byteOffset += 4;
        }
        return byteOffset;
    }

    /**
     * Reads one record at byteOffset and appends the resulting mapping to mappingList. It returns
     * the next record's offset, found by advancing past each field as it is read.
     */
    private int getChannelBytes(List<WLAudioChannelMapping> mappingList, int byteOffset) {
        // total size:
        int channelTotalBytes = m_binaryCommandContainer.getInt(byteOffset);
        byteOffset += 4;
        // channel id
        int channelID = m_binaryCommandContainer.getInt(byteOffset);
        byteOffset += 4;
        // audio type
        EAudioOutputType audioOutputType = EAudioOutputType.fromValue(m_binaryCommandContainer.getByte(byteOffset));
        byteOffset++;
        final boolean isDummy = m_binaryCommandContainer.getByte(byteOffset) != 0;
        byteOffset++;
        EAudioCodec audioCodec = EAudioCodec.fromInt(m_binaryCommandContainer.getByte(byteOffset));
        byteOffset++;
        EEndianness endianness = EEndianness.fromInt(m_binaryCommandContainer.getByte(byteOffset));
        byteOffset++;
        int channelCount = m_binaryCommandContainer.getInt(byteOffset);
        byteOffset += 4;
        int sampleRate = m_binaryCommandContainer.getInt(byteOffset);
        byteOffset += 4;
        int bitsPerChannel = m_binaryCommandContainer.getInt(byteOffset);
        byteOffset += 4;
        int framePerPacket = m_binaryCommandContainer.getInt(byteOffset);
        byteOffset += 4;
        int bytesPerFrame = m_binaryCommandContainer.getInt(byteOffset);
        byteOffset += 4;
        int bytesPerPacket = m_binaryCommandContainer.getInt(byteOffset);
        byteOffset += 4;
        // The constructor takes codec, channel count, bits per channel and sample rate; the other
        // decoded fields are applied through the setters below.
        final AudioFormat audioFormat = new AudioFormat(audioCodec, channelCount, bitsPerChannel, sampleRate);
        audioFormat.setByteOrder(endianness);
        audioFormat.setFramePerPacket(framePerPacket);
        audioFormat.setIsDummyFormat(isDummy);
        audioFormat.setBytesPerFrame(bytesPerFrame);
        audioFormat.setBytesPerPacket(bytesPerPacket);
        // getting audio types
        final int audioTypesCount = Math.max(0, Math.min(m_binaryCommandContainer.getInt(byteOffset),
                (m_binaryCommandContainer.getSize() - byteOffset - 4) / 4));
        // Steps past the audio type count, which was clamped just above to at least zero and to
        // the number of 4-byte values left in the buffer after it.
        byteOffset += 4;
        final List<Integer> audioTypes = new ArrayList<Integer>(audioTypesCount);
        for (int i = 0; i < audioTypesCount; i++) {
            final Integer audioType = m_binaryCommandContainer.getInt(byteOffset);
            byteOffset += 4;
            // Positive types are kept and negative ones are skipped. A 0 empties the list and skips
            // the remaining types, so the channel has no audio types.
            if (audioType > 0) {
                audioTypes.add(audioType);
            } else if (audioType == 0) {
                // not available audio type
                audioTypes.clear();
                // Skips the unread types so the next record starts in the right place: with 3
                // types and a 0 first (i = 0), byteOffset moves 2 * 4 = 8 bytes further.
                byteOffset += (audioTypesCount - i - 1) * 4;
                break;
            }
        }
        final WLAudioChannelMapping audioChannel = new WLAudioChannelMapping(channelID, audioFormat, audioOutputType,
                audioTypes);
        mappingList.add(audioChannel);
        return byteOffset;
    }
}
