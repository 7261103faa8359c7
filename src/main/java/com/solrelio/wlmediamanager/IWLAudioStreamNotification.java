package com.solrelio.wlmediamanager;

/**
 * Told about an audio stream of the app: started, closed, audio focus changed.
 */
public interface IWLAudioStreamNotification {
    void onAudioStreamStarted(int channelID, WLAudioFormat format, WLAudioStream stream);

    void onAudioStreamClosed(int channelID, WLAudioStream stream, int reason);

    void onAudioFocusChanged(WLAudioStream stream, EAudioFocusState newState);
}
