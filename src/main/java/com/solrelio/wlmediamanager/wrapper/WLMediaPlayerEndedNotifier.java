/*
 * Reports playback completion to the player's completion listener, skipping the call when no
 * listener is set, or when the media is web media and hasInternet() returns false.
 */
package com.solrelio.wlmediamanager.wrapper;

import com.solrelio.mcs.logger.MCSLogger;

class WLMediaPlayerEndedNotifier implements Runnable {
    public final WLMediaPlayer.VideoStreamThread streamThread;
    public WLMediaPlayerEndedNotifier(WLMediaPlayer.VideoStreamThread owner) {
        streamThread = owner;
    }

    @Override
    public void run() {
        if (streamThread.player.m_completeListener != null &&
                (streamThread.player.m_isWebMedia == false || streamThread.player.hasInternet())) {
            MCSLogger.log("WLMediaPlayer", "Sending 'ended'", new Object[0]);
            streamThread.player.m_completeListener.onCompletion(streamThread.player);
        }
    }
}
