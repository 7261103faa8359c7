/*
 * Runs a background diagnostic loop that wakes every 250 ms. Each time it reads the current sample
 * times of the player's audio and video extractors and logs their difference and the audio lag
 * behind the stream's playback position. It also logs the player's running video timing figures.
 * The loop reads WLMediaPlayer fields directly and locks each extractor while reading it.
 * interrupt() sets a cancel flag as well as interrupting, and the loop stops when it sees either
 * one.
 */
package com.solrelio.wlmediamanager.wrapper;

import com.solrelio.mcs.logger.MCSLogger;

class WLMediaPlayerCalcThread extends Thread {
    public final WLMediaPlayer player;
    private boolean m_cancel = false;

    public WLMediaPlayerCalcThread(WLMediaPlayer owner) {
        player = owner;
    }

    @Override
    public void interrupt() {
        // The flag is needed because catching InterruptedException in run() clears the interrupt
        // status, so isInterrupted() alone could miss an interrupt delivered during sleep.
        m_cancel = true;
        super.interrupt();
    }

    @Override
    public void run() {
        MCSLogger.log("WLMediaPlayer", "calc thread START", new Object[0]);
        while (m_cancel == false && this.isInterrupted() == false) {
            try {
                // Both start at -1, so an absent extractor, or one that reports -1, skips the
                // delta log.
                long audioSample = -1, videoSample = -1;

                if (player.m_audioExtractor != null) {
                    synchronized (player.m_audioExtractor) {
                        audioSample =  player.m_audioExtractor.getSampleTime();
                    }
                }

                if (player.m_videoExtractor != null) {
                    synchronized (player.m_videoExtractor) {
                        videoSample =  player.m_videoExtractor.getSampleTime();
                    }
                }

                // Example: audio at 1,200,000 us and video at 1,150,000 us logs a delta of 50,000.
                if(audioSample!=-1 && videoSample!=-1) {
                    MCSLogger.log("WLMediaPlayer", "Presentation Time Delta : " + (audioSample - videoSample) + " AudioDelta: "
                            + (audioSample - player.m_stream.getPlaybackPositionUs()), new Object[0]);
                }
                MCSLogger.log("WLMediaPlayer", "Video processing Time input: "+player.m_runningAverageVideoInput+
                        " output: "+player.m_runningAverageVideoOutput+ " frame rate="+player.m_frameRate+" average_delay="+player.m_videoDelayUs, new Object[0]);

                Thread.sleep(250);
            } catch (InterruptedException ex) {

            }
        }
        MCSLogger.log("WLMediaPlayer", "calc thread STOP", new Object[0]);
    }

}
