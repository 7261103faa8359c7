package com.solrelio.wlmediamanager;

/**
 * Told when the head unit sends its audio channel configuration (see WLAudioManager.registerChannelConfigObserver).
 */
public interface IChannelConfigObserver {
    void onChannelConfigurationReceived(WLAudioChannelConfig config);
}
