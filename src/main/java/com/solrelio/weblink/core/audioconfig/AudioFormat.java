/*
 * Holds one audio stream format: codec, channel count, sample rate, sample width, frame packing,
 * byte order, a dummy flag and free-form extra text. The field constructor and both factory
 * methods compute bytes per frame and per packet from channel count and sample width, with one
 * frame per packet and little-endian order in each case. The setters overwrite single fields and
 * recompute nothing. compare decides whether two formats match by codec, channels, rate and sample
 * width alone.
 */
package com.solrelio.weblink.core.audioconfig;

public class AudioFormat {

    public static final String MIMETYPE_AUDIO_RAW = "audio/raw";
    public static final String MIMETYPE_AUDIO_MPEG = "audio/mpeg";
    public static final String MIMETYPE_AUDIO_AAC = "audio/mp4a-latm";

    // Audio channel format
    public EAudioCodec m_audioCodec;
    public int m_channelCount;

    // PCM sample parameters
    public int m_sampleRate;
    public int m_bitsPerChannel;
    public int m_framePerPacket;
    public int m_bytesPerFrame;
    public int m_bytesPerPacket;
    public EEndianness m_byteOrder;

    /**
     * Set to true only by getDummyFormat or setIsDummyFormat; compare ignores it, so a dummy and a
     * real format with the same four core values count as equal.
     */
    public boolean m_isDummyFormat = false;
    public String m_additionalInfo;

    /**
     * Delegates with an empty additional-info string, so getAdditionalInfo returns "" rather than
     * null for formats built this way.
     */
    public AudioFormat(
            EAudioCodec audioCodec,
            int channelCount,
            int bitsPerChannel,
            int sampleRate) {
        this(audioCodec, channelCount, bitsPerChannel, sampleRate, "");
    }

    public AudioFormat(
            EAudioCodec audioCodec,
            int channelCount,
            int bitsPerChannel,
            int sampleRate,
            String additionalInfo) {
        m_audioCodec = audioCodec;
        m_channelCount = channelCount;
        // PCM sample parameters
        m_sampleRate = sampleRate;
        // Packets always hold a single frame here, so bytes per packet equals bytes per frame.
        int framePerPacket = 1;
        m_framePerPacket = 1;
        m_bitsPerChannel = bitsPerChannel;
        // Integer division of the bit width: 2 channels at 16 bits gives 2 * (16 / 8) = 4 bytes
        // per frame, and 6 channels at 24 bits gives 18.
        m_bytesPerFrame = m_channelCount * (m_bitsPerChannel / 8);
        m_bytesPerPacket = m_bytesPerFrame * framePerPacket;
        m_byteOrder = EEndianness.E_LittleEndian;

        m_isDummyFormat = false;
        m_additionalInfo = additionalInfo;
    }

    /**
     * Leaves every field at its Java default (null codec and byte order, zero counts), so callers
     * must fill the fields before the getters are useful.
     */
    public AudioFormat() {

    }

    /**
     * Stereo 16-bit PCM at 44100 Hz: 2 * (16 / 8) = 4 bytes per frame and 4 * 1 = 4 bytes per
     * packet; each call returns a new object.
     */
    public static AudioFormat getDefaultAudioFormat() {
        AudioFormat audioFormat = new AudioFormat();
        audioFormat.m_audioCodec = EAudioCodec.AC_PCM;
        audioFormat.m_channelCount = 2;
        audioFormat.m_sampleRate = 44100;
        audioFormat.m_framePerPacket = 1;
        audioFormat.m_bitsPerChannel = 16;
        audioFormat.m_bytesPerFrame = audioFormat.m_channelCount * (audioFormat.m_bitsPerChannel/8);
        audioFormat.m_bytesPerPacket = audioFormat.m_bytesPerFrame * audioFormat.m_framePerPacket;
        audioFormat.m_byteOrder = EEndianness.E_LittleEndian;
        audioFormat.m_isDummyFormat = false;
        audioFormat.m_additionalInfo = "";
        return audioFormat;
    }

    /**
     * Same layout as the default format but at 16000 Hz and with the dummy flag set; compare
     * treats it as equal to any non-dummy stereo 16-bit PCM 16000 Hz format.
     */
    public static AudioFormat getDummyFormat() {
        AudioFormat audioFormat = new AudioFormat();
        audioFormat.m_audioCodec = EAudioCodec.AC_PCM;
        audioFormat.m_channelCount = 2;
        audioFormat.m_sampleRate = 16000;
        audioFormat.m_framePerPacket = 1;
        audioFormat.m_bitsPerChannel = 16;
        audioFormat.m_bytesPerFrame = audioFormat.m_channelCount * (audioFormat.m_bitsPerChannel/8);
        audioFormat.m_bytesPerPacket = audioFormat.m_bytesPerFrame * audioFormat.m_framePerPacket;
        audioFormat.m_byteOrder = EEndianness.E_LittleEndian;
        audioFormat.m_isDummyFormat = true;
        audioFormat.m_additionalInfo = "";
        return audioFormat;
    }

    /**
     * Null gives false and the same instance gives true before any field is read.
     */
    public boolean compare(AudioFormat otherFormat) {
        if (otherFormat == null)
            return false;

        if (otherFormat == this) {
            return true;
        }

        // Frame packing, byte order, additional info and the dummy flag take no part in the match.
        return
                otherFormat.m_audioCodec == m_audioCodec &&
                        otherFormat.m_channelCount == m_channelCount &&
                        otherFormat.m_sampleRate == m_sampleRate &&
                        otherFormat.m_bitsPerChannel == m_bitsPerChannel;
    }

    public String getAdditionalInfo() {
        return m_additionalInfo;
    }

    public EAudioCodec getAudioCodec() {
        return m_audioCodec;
    }

    public int getBitsPerChannel() {
        return m_bitsPerChannel;
    }

    public EEndianness getByteOrder() {
        return m_byteOrder;
    }

    public int getBytesPerFrame() {
        return m_bytesPerFrame;
    }

    public int getBytesPerPacket() {
        return m_bytesPerPacket;
    }

    public int getChannelCount() {
        return m_channelCount;
    }

    public int getFramePerPacket() {
        return m_framePerPacket;
    }

    public int getSampleRate() {
        return m_sampleRate;
    }

    public boolean isDummyFormat() {
        return m_isDummyFormat;
    }

    public void setAdditionalInfo(String additionalInfo) {
        m_additionalInfo = additionalInfo;
    }

    public void setAudioCodec(EAudioCodec audioCodec) {
        m_audioCodec = audioCodec;
    }

    /**
     * This setter and setChannelCount leave m_bytesPerFrame and m_bytesPerPacket unchanged; those
     * change only through their own setters.
     */
    public void setBitsPerChannel(int bitsPerChannel) {
        m_bitsPerChannel = bitsPerChannel;
    }

    public void setByteOrder(EEndianness byteOrder) {
        m_byteOrder = byteOrder;
    }

    public void setBytesPerFrame(int bytesPerFrame) {
        m_bytesPerFrame = bytesPerFrame;
    }

    public void setBytesPerPacket(int bytesPerPacket) {
        m_bytesPerPacket = bytesPerPacket;
    }

    public void setChannelCount(int channelCount) {
        m_channelCount = channelCount;
    }

    public void setFramePerPacket(int framePerPacket) {
        m_framePerPacket = framePerPacket;
    }

    public void setIsDummyFormat(boolean isDummyFormat) {
        m_isDummyFormat = isDummyFormat;
    }

    public void setSampleRate(int sampleRate) {
        m_sampleRate = sampleRate;
    }

}
