/*
 * Binds one audio channel id to the audio type codes it carries, its output target and its format,
 * together with two started flags that callers set through the setters. Both constructors fall
 * back to channel 1, phone output and the default 44100 Hz stereo PCM format when given nothing
 * usable.
 */
package com.solrelio.weblink.core.audioconfig;

import java.util.ArrayList;
import java.util.List;

public class WLAudioChannelMapping {

    public int m_channelID;
    /**
     * Final, so the list object is never replaced, but getAudioTypes hands out this same list and
     * changes to it show here.
     */
    public final List<Integer> m_audioTypes = new ArrayList<>();

    public EAudioOutputType m_audioOutputType;
    public AudioFormat m_audioFormat;
    public boolean m_isDecoderStarted;
    /**
     * Never set to true in this class; only setIsChannelStarted changes it.
     */
    private boolean m_isChannelStarted;

    public WLAudioChannelMapping() {
        m_channelID = 1;
        m_audioOutputType = EAudioOutputType.AOT_Phone;
        m_audioFormat = AudioFormat.getDefaultAudioFormat();
        m_isDecoderStarted = false;
        m_isChannelStarted = false;
    }

    public WLAudioChannelMapping(
            int channelID,
            AudioFormat audioFormat,
            EAudioOutputType audioOutputType,
            List<Integer> audioTypes) {
        // A negative id becomes 1, while 0 and above are kept as given, so 0 is accepted.
        m_channelID = channelID >= 0 ? channelID : 1;
        m_audioFormat = audioFormat != null ? audioFormat :  AudioFormat.getDefaultAudioFormat();
        m_audioOutputType = audioOutputType != null ? audioOutputType :  EAudioOutputType.AOT_Phone;
        // Copies the elements into the internal list, so later edits to the caller's list do not
        // reach this mapping; null leaves the list empty.
        if (audioTypes != null) {
            m_audioTypes.addAll(audioTypes);
        }
        // m_isChannelStarted is not set here and keeps its field default of false.
        m_isDecoderStarted = false;
    }

    public AudioFormat getAudioFormat() {
        return m_audioFormat;
    }

    public EAudioOutputType getAudioOutputType() {
        return m_audioOutputType;
    }

    public List<Integer> getAudioTypes() {
        return m_audioTypes;
    }

    public int getChannelID() {
        return m_channelID;
    }

    public boolean getIsDecoderStarted() {
        return m_isDecoderStarted;
    }

    public boolean isChannelStarted() {
        return m_isChannelStarted;
    }

    /**
     * No null fallback here, unlike the constructor, so a null format is stored as is.
     */
    public void setAudioFormat(AudioFormat audioFormat) {
        m_audioFormat = audioFormat;
    }

    public void setAudioOutputType(EAudioOutputType audioOutputType) {
        m_audioOutputType = audioOutputType;
    }

    public void setChannelID(int channelID) {
        m_channelID = channelID;
    }

    public void setIsChannelStarted(boolean isChannelStarted) {
        m_isChannelStarted = isChannelStarted;
    }

    public void setIsDecoderStarted(boolean isDecoderStarted) {
        m_isDecoderStarted = isDecoderStarted;
    }
}
