/*
 * Stands in for android.media.AudioTrack by sending PCM data into a WLAudioStream opened through
 * WLAudioManager, gated on the audio-focus bridge that WLAndroidAudioManager currently reports.
 * setupTrack opens the stream paused and registers it with that bridge. play() fetches the current
 * bridge again, moves the stream's registration to it, checks focus and unpauses. In MODE_STREAM,
 * write() forwards bytes straight to the stream; in MODE_STATIC, write() copies bytes into
 * preallocated chunks, and the first play() starts a StaticThread that writes every chunk and then
 * an end marker. Many AudioTrack members here throw UnsupportedOperationException on every call.
 */
package com.solrelio.wlmediamanager.wrapper;

import android.media.AudioFormat;
import android.media.AudioTimestamp;
import android.media.AudioTrack;
import android.os.Handler;

import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.weblink.core.audioconfig.EAudioCodec;
import com.solrelio.wlmediamanager.EAudioFocusState;
import com.solrelio.wlmediamanager.WLAudioFormat;
import com.solrelio.wlmediamanager.WLAudioManager;
import com.solrelio.wlmediamanager.WLAudioStream;

public class WLAudioTrack {

    // CONSTANTS
    private static final String TAG = "WLAudioTrack";
    /**
     * Chunk size for MODE_STATIC data: the buffer size given to the constructor is split into
     * chunks of at most 32768 bytes each.
     */
    private static final int STATIC_BUFFER_SIZE = 32 * 1024;

    //-----------------------------------------
    // TRACK STATE

    private WLAudioFormat m_streamFormat;
    /**
     * Opened in setupTrack and set to null by release(); pause() and streaming write() skip their
     * work when it is null, while play() throws IllegalStateException.
     */
    private WLAudioStream m_stream;
    /**
     * Bridge the stream is currently registered with. Each play(), and each StaticThread run,
     * unregisters the stream from it and registers with whichever bridge is current, so the
     * registration tracks the current bridge.
     */
    private WLAudioFocusNotificationBridge m_bridge;

    /**
     * Holds AudioTrack.PLAYSTATE_* values once play, pause, release or the static thread has run;
     * it is 0 before that.
     */
    private int m_playState = 0;
    /**
     * Holds AudioTrack.STATE_* values. setupTrack sets NO_STATIC_DATA or INITIALIZED only when a
     * stream was opened, and static write() moves it to INITIALIZED; it stays 0 if no stream was
     * returned.
     */
    private int m_state = 0;

    private int m_streamType;
    private int m_mode;

    private int m_sampleRateInHz;
    private int m_channelConfig;
    private int m_audioFormat;
    /**
     * In MODE_STATIC this fixes the total capacity of m_staticInputBuffers and the fill level at
     * which write() marks the track initialized.
     */
    private int m_bufferSizeInBytes;
    /**
     * Is -1 when the track is built with the constructor that takes no session id; it is only
     * stored and returned.
     */
    private int m_sessionId;

    //-----------------------------------------
    // INFRASTRUCTURE FOR MODE_STATIC
    private byte[][] m_staticInputBuffers;
    /**
     * Shared by all instances and incremented once per StaticThread construction, only to give
     * each thread a distinct name such as WLAudioTrack[0].
     */
    private static int s_staticThreadCounter;

    /**
     * Non-null while a static playback run is active. While it is set, write() rejects more data
     * and play() resumes the stream instead of starting a new run. The thread clears it in its
     * finally block, and release() clears it after interrupting.
     */
    private Thread m_staticThread;

    /**
     * Total bytes primed into the static chunks, which also serves as the write cursor that
     * write() splits into a chunk index and an offset. Only write() changes it, and only by
     * adding, so priming accumulates across calls.
     */
    private int m_staticBytesRead = 0;

    // constructor!

    public WLAudioTrack(int streamType, int sampleRateInHz, int channelConfig,
                        int audioFormat, int bufferSizeInBytes, int mode)
            throws IllegalArgumentException, IllegalStateException {

        // Passes -1 as the session id.
        setupTrack(streamType, sampleRateInHz, channelConfig,
                audioFormat, bufferSizeInBytes, mode, -1);
    }

    public WLAudioTrack(int streamType, int sampleRateInHz, int channelConfig,
                        int audioFormat, int bufferSizeInBytes, int mode, int sessionId)
            throws IllegalArgumentException, IllegalStateException {

        setupTrack(streamType, sampleRateInHz, channelConfig,
                audioFormat, bufferSizeInBytes, mode, sessionId);
    }

    private WLAudioFormat convertFormat(int sampleRateInHz, int channelConfig,
                                int audioFormat, int bufferSizeInBytes) {
        int bitsPerSample = 0;
        // Maps the Android encoding to a sample width. Any other encoding, such as float PCM,
        // throws UnsupportedOperationException, and that exception propagates out of the
        // constructor.
        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_8BIT:
                bitsPerSample = 8;
                break;
            case AudioFormat.ENCODING_PCM_16BIT:
                bitsPerSample = 16;
                break;
            default:
                throw new UnsupportedOperationException("WLAudioFormat unsupported format:"
                        + audioFormat);
        }

        // The channel count is the number of set bits in the channel mask, so a mask with two bits
        // set gives 2 channels.
        WLAudioFormat format = new WLAudioFormat(EAudioCodec.AC_PCM,
                Integer.bitCount(channelConfig), bitsPerSample, sampleRateInHz);

        format.setBitsPerChannel(bitsPerSample);
        return format;
    }

    // utility methods! (we support only some)

    public static int getMinBufferSize(int sampleRateInHz, int channelCount,
                                       int audioFormat) {
        // Delegates unchanged to the platform calculation, so the sizes match a real AudioTrack
        // given the same arguments.
        return AudioTrack.getMinBufferSize(sampleRateInHz, channelCount,
                audioFormat);
    }

    // dummy code!

    public int attachAuxEffect(int effectId) {
        throw new UnsupportedOperationException("not supported by WLAudioTrack");
    }

    public void flush() {
        // Neither flush() nor stop() does anything but throw; pause() and release() are the ways
        // to halt output.
        throw new UnsupportedOperationException("not supported by WLAudioTrack yet");
    }

    public int getAudioFormat() {
        return m_audioFormat;
    }

    public int getAudioSessionId() {
        return m_sessionId;
    }

    public int getChannelConfiguration() {
        return m_channelConfig;
    }

    public int getChannelCount() {
        // Counts the set bits in the mask, the same rule convertFormat uses for the stream format.
        return Integer.bitCount(m_channelConfig);
    }

    public WLAudioFormat getFormat() {
        return m_streamFormat;
    }

    public float getMaxVolume() {
        throw new UnsupportedOperationException("not supported by WLAudioTrack");
    }

    public int getNativeFrameCount() {
        throw new UnsupportedOperationException("not supported by WLAudioTrack");
    }

    public int getNotificationMarkerPosition() {
        throw new UnsupportedOperationException("not supported by WLAudioTrack");
    }


    public int getPlayState() {
        return m_playState;
    }

    public int getPlaybackHeadPosition() {
        throw new UnsupportedOperationException("not supported by WLAudioTrack");
    }

    public int getPlaybackRate() {
        throw new UnsupportedOperationException("not supported by WLAudioTrack");
    }

    public int getPositionNotificationPeriod() {
        throw new UnsupportedOperationException("not supported by WLAudioTrack");
    }

    public int getSampleRate() {
        return m_sampleRateInHz;
    }


    public int getState() {
        return m_state;
    }

    public int getStreamType() {
        return m_streamType;
    }

    public boolean getTimestamp(AudioTimestamp timestamp) {
        throw new UnsupportedOperationException("not supported by WLAudioTrack");
    }

    public void pause() throws IllegalStateException {
        try {
            if (m_stream != null) {
                // The play state is updated before pauseStream is called, so if pauseStream
                // throws, getPlayState already reports PAUSED when the exception is rethrown.
                m_playState = AudioTrack.PLAYSTATE_PAUSED;
                m_stream.pauseStream(true);
            }

        } catch (IllegalStateException ex) {
            MCSLogger.log(TAG, "pause:", ex);
            // Logged and rethrown unchanged, so the caller still sees the failure.
            throw ex;
        }
    }

    /**
     * Synchronized with release() and with the StaticThread's focus block, since all three swap
     * m_bridge and read m_stream.
     */
    public synchronized void play() throws IllegalStateException {
        // In MODE_STATIC at least one byte must be primed. The first call starts a StaticThread
        // that performs the focus checks and writes the data. A call made while that thread is
        // still set only repeats the checks and unpauses the stream, for example after pause().
        if (m_mode == AudioTrack.MODE_STATIC) {
            // if no data input, bail out
            if (m_staticBytesRead == 0)
                throw new IllegalStateException("WLAudioTrack: did not prime MODE_STATIC data before play");

            // if no thread, create it and bail out
            if (m_staticThread == null) {
                // The thread constructor throws IllegalStateException when the stream is null,
                // which leaves m_staticThread null so that a later play() can try again.
                m_staticThread = new StaticThread(m_stream);
                m_staticThread.start();
            } else {
                if (m_stream == null) {
                    throw new IllegalStateException("WLAudioTrack: no active audio stream.");
                }

                if (m_bridge != null) {
                    // Unregister from the previous bridge first so the stream is not left
                    // registered with a stale bridge.
                    m_bridge.removeStream(m_stream);
                }

                // Fetched again on every call because the current bridge may differ from the one
                // used at construction.
                m_bridge = WLAndroidAudioManager.getInstance().getCurrentAudioStreamNotification();
                if (m_bridge != null) {
                    m_bridge.addStream(m_stream);
                }

                // A missing bridge, or a bridge without a dummy stream, is treated as lacking
                // audio permission.
                if (m_bridge == null || m_bridge.getDummyStream() == null) {
                    MCSLogger.log(TAG, "static playback failed due to no audio permission.", new Object[0]);
                    throw new IllegalStateException("WLAudioTrack: could not get audio focus.");
                }

                if (!m_bridge.hasCurrentAudioFocus()) {
                    throw new IllegalStateException("WLAudioTrack: does not have audio focus");
                }

                // Only AF_Blocked_Permission aborts; any other focus result lets playback go
                // ahead.
                if (WLAudioManager.getInstance().requestAudioFocus(m_stream) == EAudioFocusState.AF_Blocked_Permission) {
                    MCSLogger.log(TAG, "static playback failed due to no audio permission.", new Object[0]);
                    throw new IllegalStateException("WLAudioTrack: could not get audio focus.");
                }

                // Unpausing comes last, after every check has passed, so a failed play() leaves
                // the stream paused as setupTrack or pause() left it.
                m_stream.pauseStream(false);
                m_playState = AudioTrack.PLAYSTATE_PLAYING;
            }
        } else {
            // The MODE_STREAM path repeats the same bridge swap and focus checks before unpausing,
            // with no priming requirement.
            if (m_stream == null) {
                throw new IllegalStateException("WLAudioTrack: no active audio stream.");
            }

            if (m_bridge != null) {
                m_bridge.removeStream(m_stream);
            }

            m_bridge = WLAndroidAudioManager.getInstance().getCurrentAudioStreamNotification();
            if (m_bridge != null) {
                m_bridge.addStream(m_stream);
            }

            if (m_bridge == null || m_bridge.getDummyStream() == null) {
                MCSLogger.log(TAG, "static playback failed due to no audio permission.", new Object[0]);
                throw new IllegalStateException("WLAudioTrack: could not get audio focus.");
            }

            if (!m_bridge.hasCurrentAudioFocus()) {
                throw new IllegalStateException("WLAudioTrack: does not have audio focus");
            }

            if (WLAudioManager.getInstance().requestAudioFocus(m_stream) == EAudioFocusState.AF_Blocked_Permission) {
                MCSLogger.log(TAG, "static playback failed due to no audio permission.", new Object[0]);
                throw new IllegalStateException("WLAudioTrack: could not get audio focus.");
            }

            m_stream.pauseStream(false);
            m_playState = AudioTrack.PLAYSTATE_PLAYING;
        }
    }

    /**
     * Unregisters the stream, closes and drops it, then interrupts any static run. A second call
     * finds every field null and only sets the play state.
     */
    public synchronized void release() {
        if (m_bridge != null) {
            m_bridge.removeStream(m_stream);
            m_bridge = null;
        }

        if (m_stream != null) {
            m_stream.pauseStream(false);
            m_stream.closeStream();
            m_stream = null;
        }

        if (m_staticThread != null) {
            m_staticThread.interrupt();
            m_staticThread = null;
        }

        m_playState = AudioTrack.PLAYSTATE_STOPPED;
    }

    public int reloadStaticData() {
        throw new UnsupportedOperationException("not supported by WLAudioTrack");
    }

    public int setAuxEffectSendLevel(float level) {
        throw new UnsupportedOperationException("not supported by WLAudioTrack");
    }

    public int setLoopPoints(int startInFrames, int endInFrames, int loopCount) {
        throw new UnsupportedOperationException("not supported by WLAudioTrack");
    }

    public int setNotificationMarkerPosition(int markerInFrames) {
        throw new UnsupportedOperationException("not supported by WLAudioTrack");
    }

    public int setPlaybackHeadPosition(int positionInFrames) {
        throw new UnsupportedOperationException("not supported by WLAudioTrack");
    }

    public void setPlaybackPositionUpdateListener(
            AudioTrack.OnPlaybackPositionUpdateListener listener) {
        throw new UnsupportedOperationException("not supported by WLAudioTrack");
    }

    public int setPlaybackRate(int sampleRateInHz) {
        throw new UnsupportedOperationException("not supported by WLAudioTrack");
    }

    public int setPositionNotificationPeriod(int periodInFrames) {
        throw new UnsupportedOperationException("not supported by WLAudioTrack");
    }

    public int setStereoVolume(float leftGain, float rightGain) {
        throw new UnsupportedOperationException("not supported by WLAudioTrack");
    }

    public int setVolume(float gain) {
        throw new UnsupportedOperationException("not supported by WLAudioTrack");
    }

    public void stop() {
        throw new UnsupportedOperationException("not supported by WLAudioTrack yet");
    }

    public int write(float[] audioData, int offsetInFloats, int sizeInFloats,
                     int writeMode) {
        throw new UnsupportedOperationException("not supported by WLAudioTrack");
    }

    public void setPlaybackPositionUpdateListener(
            AudioTrack.OnPlaybackPositionUpdateListener listener, Handler handler) {
        throw new UnsupportedOperationException("not supported by WLAudioTrack");
    }

    public int write(short[] audioData, int offsetInShorts, int sizeInShorts) {
        throw new UnsupportedOperationException("not supported by WLAudioTrack");
    }

    // Thread subclass used to move static audio data to WLAudioStream class
    // allows for waiting on stream block if system suspended audio.
    public class StaticThread extends Thread {
        /**
         * Captured at construction, so run() keeps writing to this stream even after release()
         * clears m_stream.
         */
        public final WLAudioStream m_streamInterface;

        public StaticThread(WLAudioStream streamObject) throws IllegalStateException {
            // The counter is incremented before the null check, so a construction that throws
            // still uses up a number.
            this.setName(TAG + "[" + s_staticThreadCounter++ + "]");
            m_streamInterface = streamObject;
            if (streamObject == null)
                throw new IllegalStateException("Static playback failed due to no stream.");
        }

        @Override
        public void run() {
            WLAudioStream streamObj = m_streamInterface;

            MCSLogger.log(TAG, "MODE_STATIC: starting write data...", new Object[0]);

            try {
                // The focus checks run under the outer track's lock so they cannot interleave with
                // play() or release() swapping m_bridge or m_stream.
                synchronized (WLAudioTrack.this) {
                    if (m_stream == null) {
                        throw new IllegalStateException("WLAudioTrack: no active audio stream.");
                    }

                    if (m_bridge != null) {
                        m_bridge.removeStream(m_stream);
                    }

                    m_bridge = WLAndroidAudioManager.getInstance().getCurrentAudioStreamNotification();
                    if (m_bridge != null) {
                        m_bridge.addStream(m_stream);
                    }

                    if (m_bridge == null || m_bridge.getDummyStream() == null) {
                        throw new IllegalStateException("WLAudioTrack: does not focus bridge");
                    }

                    if (!m_bridge.hasCurrentAudioFocus()) {
                        throw new IllegalStateException("WLAudioTrack: does not have audio focus");
                    }
                }

                // The focus request and the data writes happen outside the lock, so release() can
                // run while data is being written.
                if (WLAudioManager.getInstance().requestAudioFocus(streamObj) == EAudioFocusState.AF_Blocked_Permission) {
                    throw new IllegalStateException("WLAudioTrack: could not get audio focus");
                }

                streamObj.pauseStream(false);
                m_playState = AudioTrack.PLAYSTATE_PLAYING;

                // Each chunk is written at its full allocated length, in index order, whatever
                // number of bytes write() primed.
                for (byte[] nextBuffer : m_staticInputBuffers)
                    streamObj.writeData(nextBuffer, nextBuffer.length);

                streamObj.writeData(null, -1);      // send end of audio marker

            } catch (InterruptedException e) {
                MCSLogger.log(TAG, "play() ", e);
            } catch (IllegalStateException ex) {
                MCSLogger.log(TAG, "play() ", ex);
                // When a check or a write fails, the stream is paused again. A second
                // IllegalStateException from pauseStream is swallowed so the thread still reaches
                // its final log instead of ending with an uncaught exception.
                try {
                    streamObj.pauseStream(true);
                } catch (IllegalStateException e) {
                    // ignore
                }
            } finally {
                // Clearing m_staticThread lets a later play() start a fresh run over the same
                // primed chunks.
                m_playState = AudioTrack.PLAYSTATE_STOPPED;
                m_staticThread = null;
            }
            MCSLogger.log(TAG, "MODE_STATIC: done write data...", new Object[0]);
        }
    }


    /**
     * Returns the number of bytes accepted. It returns -3 when the call is not allowed (static
     * data while a run is active, or a streaming write with no stream) and -1 when the stream
     * write fails.
     */
    public int write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        int result = -3;        // invalid operation

        if (m_mode == AudioTrack.MODE_STATIC) {
            if (m_staticThread != null) {
                result = -3;        // can't add more data!
            } else {
                // Example: with 40000 bytes already primed, writing resumes in chunk 1 at offset
                // 40000 - 32768 = 7232.
                int targetBufferIdx = m_staticBytesRead / STATIC_BUFFER_SIZE;
                int targetBufferOffset = m_staticBytesRead % STATIC_BUFFER_SIZE;
                int sourceDataIndex = offsetInBytes;
                int sourceDataRemaining = sizeInBytes;

                result = 0;
                while (sourceDataRemaining > 0 &&
                        targetBufferIdx < m_staticInputBuffers.length) {
                    // bytes to move this iteration
                    int bytesToWrite = Math.min(sourceDataRemaining,
                            m_staticInputBuffers[targetBufferIdx].length - targetBufferOffset);
                    // Happens once the last, shorter chunk is full. For a 70000-byte track the
                    // chunks are 32768, 32768 and 4464 bytes; after 70000 bytes the index is 2 and
                    // the offset is 4464, so no room is left. Bytes beyond capacity are dropped,
                    // and only the accepted count is returned.
                    if (bytesToWrite == 0) {
                        MCSLogger.log(TAG, "write() hit static data limit on buffer"
                                + targetBufferIdx, new Object[0]);
                        break;
                    }

                    // move data and adjust all locals
                    System.arraycopy(audioData, sourceDataIndex,
                            m_staticInputBuffers[targetBufferIdx], targetBufferOffset,
                            bytesToWrite);
                    m_staticBytesRead += bytesToWrite;
                    // Index and offset are recomputed from the running total rather than
                    // incremented, which also moves on to the next chunk when one fills.
                    targetBufferIdx = m_staticBytesRead / STATIC_BUFFER_SIZE;
                    targetBufferOffset = m_staticBytesRead % STATIC_BUFFER_SIZE;
                    sourceDataIndex += bytesToWrite;
                    sourceDataRemaining -= bytesToWrite;
                    result += bytesToWrite;     // tally bytes we actually accepted
                }

                // set state flag if we filled the buffers
                if (sourceDataRemaining <= 0 || m_staticBytesRead >= m_bufferSizeInBytes) {
                    // A zero-length write also reaches this point and marks the track initialized,
                    // though play() still refuses to start while m_staticBytesRead is zero.
                    m_state = AudioTrack.STATE_INITIALIZED;
                }
            }
        } else {
            // Streaming writes accept only offset 0. On success the full requested size is
            // reported as written.
            if (offsetInBytes > 0)
                throw new UnsupportedOperationException(
                        "offsetInBytes>0 not supported by WLAudioTrack");
            try {
                if (m_stream != null) {
                    m_stream.writeData(audioData, offsetInBytes, sizeInBytes);
                    result = sizeInBytes;
                }

            } catch (InterruptedException e) {
                MCSLogger.printStackTrace(TAG, e);
                // Failures are logged and reported as -1 (AudioTrack.ERROR) instead of being
                // thrown.
                result = -1;
            } catch (IllegalStateException ex) {
                MCSLogger.printStackTrace(TAG, ex);
                result = -1;
            }
        }
        return result;
    }

    /**
     * Shared by both constructors. It stores the arguments, allocates the static chunks, builds
     * the stream format, then opens a paused stream through WLAudioManager using the current
     * bridge's focus state, audio type and notification.
     */
    private void setupTrack(int streamType, int sampleRateInHz, int channelConfig,
                              int audioFormat, int bufferSizeInBytes, int mode, int sessionId)
        throws IllegalArgumentException, IllegalStateException {

        m_streamType = streamType;
        m_mode = mode;
        m_sampleRateInHz = sampleRateInHz;
        m_channelConfig = channelConfig;
        m_audioFormat = audioFormat;
        m_bufferSizeInBytes = bufferSizeInBytes;
        m_sessionId = sessionId;

        if (mode == AudioTrack.MODE_STATIC) {
            // MODE_STATIC needs a positive size because that size fixes the chunk layout; the
            // check runs before any stream is opened.
            if (bufferSizeInBytes <= 0) {
                throw new IllegalArgumentException(
                        "WLAudioTrack: no input buffer size for MODE_STATIC!");
            }

            // the size of the input buffer is known, so split our buffers into pieces.
            int staticInputBuffersCount = bufferSizeInBytes / STATIC_BUFFER_SIZE;
            // Example: 70000 bytes gives 2 full chunks plus a remainder of 4464, so 3 chunks in
            // total.
            int remainder = bufferSizeInBytes % STATIC_BUFFER_SIZE;
            if (remainder > 0)
                staticInputBuffersCount++;
            m_staticInputBuffers = new byte[staticInputBuffersCount][];

            // make all but the last buffer the same size
            int index = 0;
            // The loop stops one slot short so the last slot can take the remainder. With no
            // remainder the last slot gets a full chunk, so 65536 bytes gives two 32768-byte
            // chunks.
            for (; index < staticInputBuffersCount - 1; index++) {
                m_staticInputBuffers[index] = new byte[STATIC_BUFFER_SIZE];
            }
            // and the last one can be different
            if (remainder > 0)
                m_staticInputBuffers[index] = new byte[remainder];
            else
                m_staticInputBuffers[index] = new byte[STATIC_BUFFER_SIZE];

        }

        // Start our audio stream 'paused' and allow set up some audio manager
        // data now in case we block playback on silent audio

        WLAudioFormat format = convertFormat(sampleRateInHz, channelConfig,
                audioFormat, bufferSizeInBytes);

        WLAudioFocusNotificationBridge audioNotification = WLAndroidAudioManager
                .getInstance().getCurrentAudioStreamNotification();
        // Construction fails here when no bridge is current, after the static chunks have already
        // been allocated.
        if (audioNotification == null) {
            throw new IllegalStateException("WLAudioTrack: no audio focus!");
        }

        EAudioFocusState focusState = audioNotification.getOriginalAudioFocus();
        int audioType = audioNotification.getAudioType();

        m_streamFormat = format;
        WLAudioStream stream = WLAudioManager.getInstance()
                .startAudioStream(audioType, format, focusState,
                        audioNotification.getNotification());

        // If startAudioStream returns null the constructor still succeeds, but m_stream stays null
        // and m_state stays 0. play() then throws, and streaming write() returns -3.
        if (stream != null) {
            m_stream = stream;

            m_bridge = audioNotification;
            // Paused before registration so that no audio plays until play() passes its focus
            // checks.
            stream.pauseStream(true);
            audioNotification.addStream(stream);
            m_state = (mode == AudioTrack.MODE_STATIC
                    ? AudioTrack.STATE_NO_STATIC_DATA
                    : AudioTrack.STATE_INITIALIZED);
        }
    }
}
