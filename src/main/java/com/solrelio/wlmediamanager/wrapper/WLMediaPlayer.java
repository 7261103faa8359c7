/*
 * Plays a media source by reading it through two MediaExtractor instances, one per track, and
 * decoding each track on its own thread with MediaCodec. Output is paced against a wall clock kept
 * in the player, not against the audio. The expected call order is setDataSource, prepare, then
 * start. pause only freezes the clock and pauses the stream, seekTo restarts the decoder threads
 * from an earlier sync sample, and stop or reset tear the threads and the audio stream down. Video
 * frames go to the surface early by the delay from setVideoDelay, and only the video thread ends
 * playback.
 */
package com.solrelio.wlmediamanager.wrapper;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.weblink.core.audioconfig.EAudioCodec;
import com.solrelio.wlmediamanager.WLAudioFormat;
import com.solrelio.wlmediamanager.WLAudioManager;
import com.solrelio.wlmediamanager.WLAudioStream;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Media player for the projected video view: MediaExtractor and MediaCodec decode the source, video frames are
 * rendered to the given surface at their presentation time (plus the display delay the view measures), and the
 * decoded audio goes to the head unit as a WLAudioStream on the channel that currently holds audio focus.
 */
public class WLMediaPlayer extends MediaPlayer {
    private static final String TAG = "WLMediaPlayer";
    /**
     * Timeout in microseconds for codec input and output buffers: 10 ms, so each decode loop
     * returns to its interrupt check at least that often.
     */
    private static final long TIMEOUT_US = 10_000;

    /** Told when playback starts or pauses. */
    public interface OnPlaybackStateChangedListener {
        void onPlaybackStarted();

        void onPlaybackPaused();
    }

    private final Context m_context;
    /**
     * Error and completion callbacks are posted here so they run on the main thread rather than on
     * a decoder thread.
     */
    private final Handler m_handler = new Handler(Looper.getMainLooper());

    /**
     * Two extractors on the same source let the audio and video threads read samples
     * independently; each one is locked while it is read or sought.
     */
    MediaExtractor m_audioExtractor;
    MediaExtractor m_videoExtractor;
    WLAudioStream m_stream;
    OnCompletionListener m_completeListener;
    boolean m_isWebMedia;
    /**
     * Running averages, in microseconds, of the time spent feeding one input sample and releasing
     * one output frame; the video thread writes them.
     */
    volatile long m_runningAverageVideoInput;
    volatile long m_runningAverageVideoOutput;
    volatile float m_frameRate;
    volatile long m_videoDelayUs;

    private OnPreparedListener m_preparedListener;
    private OnErrorListener m_errorListener;
    private OnPlaybackStateChangedListener m_playbackListener;
    private Surface m_surface;
    private MediaFormat m_videoFormat;
    private MediaFormat m_audioFormat;
    private long m_durationUs;
    private volatile boolean m_playing;
    /**
     * Clock: while playing, the position is m_clockStartPositionUs plus the uptime elapsed since
     * m_clockStartMs; while paused, it is m_clockStartPositionUs alone.
     */
    private volatile long m_clockStartMs;
    private volatile long m_clockStartPositionUs;
    private VideoStreamThread m_videoThread;
    private AudioStreamThread m_audioThread;
    private WLMediaPlayerCalcThread m_calcThread;

    public WLMediaPlayer(Context context) {
        m_context = context;
    }

    /** An http(s) source is played from the web. */
    public static boolean isWebSource(String path) {
        // The prefix checks are case-sensitive, so a scheme in upper case counts as local.
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    /** A live stream served by YouTube (its video hosts and a live or HLS path). */
    public static boolean isYoutubeLiveStream(Uri uri) {
        if (uri == null || uri.getHost() == null || uri.getPath() == null) return false;
        String host = uri.getHost();
        String path = uri.getPath();
        // Plain substring tests: any host containing either word qualifies, and any path that
        // contains live anywhere or ends in .m3u8.
        return (host.contains("youtube") || host.contains("googlevideo"))
                && (path.contains("live") || path.endsWith(".m3u8"));
    }

    boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void setDataSource(String path) throws IOException {
        m_isWebMedia = isWebSource(path);
        String source = path.startsWith("file://") ? path.substring(7) : path;
        m_videoExtractor = new MediaExtractor();
        m_videoExtractor.setDataSource(source);
        m_audioExtractor = new MediaExtractor();
        m_audioExtractor.setDataSource(source);
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        m_isWebMedia = false;
        m_videoExtractor = new MediaExtractor();
        m_videoExtractor.setDataSource(fd, offset, length);
        m_audioExtractor = new MediaExtractor();
        m_audioExtractor.setDataSource(fd, offset, length);
    }

    @Override
    public void setSurface(Surface surface) {
        m_surface = surface;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        m_preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        m_completeListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        m_errorListener = listener;
    }

    public void setOnPlaybackStartedListener(OnPlaybackStateChangedListener listener) {
        m_playbackListener = listener;
    }

    /** The delay between a frame's presentation time and its display, as the view measures it. */
    public void setVideoDelay(long delayUs) {
        m_videoDelayUs = delayUs;
    }

    /** Picks the first video and the first audio track; the source must hold at least one of them. */
    @Override
    public void prepare() throws IOException {
        // Only the video extractor is checked because setDataSource always sets both together.
        if (m_videoExtractor == null) throw new IllegalStateException("no data source");
        m_videoFormat = selectTrack(m_videoExtractor, "video/");
        m_audioFormat = selectTrack(m_audioExtractor, "audio/");
        if (m_videoFormat == null && m_audioFormat == null) throw new IOException("no audio or video track");
        // The longer track sets the duration, e.g. video 10.0 s and audio 10.2 s give 10_200_000
        // us; a track without a duration key counts as 0.
        m_durationUs = Math.max(duration(m_videoFormat), duration(m_audioFormat));
        if (m_videoFormat != null && m_videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            // Without a frame rate key the field keeps its earlier value, 0 on a new player.
            m_frameRate = m_videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        }
        m_clockStartPositionUs = 0;
        if (m_preparedListener != null) m_preparedListener.onPrepared(this);
    }

    private static MediaFormat selectTrack(MediaExtractor extractor, String mimePrefix) {
        // Stops at the first match, so any second audio or video track is never selected; returns
        // null when no track matches.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return format;
            }
        }
        return null;
    }

    private static long duration(MediaFormat format) {
        return format != null && format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
    }

    /** The playback position: where the clock started plus the time played since. */
    long positionUs() {
        if (!m_playing) return m_clockStartPositionUs;
        // Example: started at position 5_000_000 us, 1_500 ms of uptime ago, gives 6_500_000 us.
        return m_clockStartPositionUs + (SystemClock.uptimeMillis() - m_clockStartMs) * 1000;
    }

    @Override
    public synchronized void start() {
        if (m_playing) return;
        // The start time is written before the volatile m_playing, so a decoder thread that reads
        // m_playing as true also sees the new start time.
        m_clockStartMs = SystemClock.uptimeMillis();
        m_playing = true;
        if (m_stream != null) m_stream.pauseStream(false);
        // Threads exist only after the first start since the last stop or reset; a resume after
        // pause just restarts the clock and unpauses the stream.
        if (m_videoThread == null) {
            openAudioStream();
            startDecoders();
            m_calcThread = new WLMediaPlayerCalcThread(this);
            m_calcThread.start();
        }
        if (m_playbackListener != null) m_playbackListener.onPlaybackStarted();
    }

    /** Decoded audio goes to the head unit on the channel that holds focus; without focus it is not played. */
    private void openAudioStream() {
        // With no audio track or no focus bridge, no stream opens; the audio thread still decodes
        // but drops its samples.
        if (m_audioFormat == null) return;
        WLAudioFocusNotificationBridge bridge = WLAndroidAudioManager.getInstance().getCurrentAudioStreamNotification();
        if (bridge == null) return;
        // The stream is 16-bit PCM with the track's channel count and sample rate.
        WLAudioFormat format = new WLAudioFormat(EAudioCodec.AC_PCM,
                m_audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT), 16,
                m_audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        m_stream = WLAudioManager.getInstance().startAudioStream(bridge.getAudioType(), format,
                bridge.getOriginalAudioFocus(), bridge.getNotification());
        if (m_stream != null) bridge.addStream(m_stream);
    }

    @Override
    public synchronized void pause() {
        if (!m_playing) return;
        // The position is frozen before m_playing is cleared, because positionUs stops adding
        // elapsed time once it reads false.
        m_clockStartPositionUs = positionUs();
        m_playing = false;
        if (m_stream != null) m_stream.pauseStream(true);
        if (m_playbackListener != null) m_playbackListener.onPlaybackPaused();
    }

    @Override
    public boolean isPlaying() {
        return m_playing;
    }

    @Override
    public synchronized void seekTo(int msec) {
        // Before the first start no decoders run, so only the clock and the extractors move.
        boolean running = m_videoThread != null;
        if (running) interruptAndJoin(m_videoThread, m_audioThread);
        // Multiplying by 1000L keeps the product in long: an int msec above 2_147_483 would
        // overflow as an int product.
        m_clockStartPositionUs = msec * 1000L;
        m_clockStartMs = SystemClock.uptimeMillis();
        if (m_videoExtractor != null) {
            synchronized (m_videoExtractor) {
                // Lands on the sync sample at or before the target; frames decoded between it and
                // the target are already due, so they come out at once while playing.
                m_videoExtractor.seekTo(msec * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
        }
        if (m_audioExtractor != null) {
            synchronized (m_audioExtractor) {
                m_audioExtractor.seekTo(msec * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
        }
        // Drops audio that was queued for the old position.
        if (m_stream != null) m_stream.flush();
        if (running) startDecoders();
    }

    private void startDecoders() {
        m_videoThread = new VideoStreamThread(this);
        m_videoThread.start();
        if (m_audioFormat != null) {
            m_audioThread = new AudioStreamThread();
            m_audioThread.start();
        }
    }

    /**
     * Interrupts each thread and waits up to 500 ms for it; null entries are skipped, and an
     * interrupt of the calling thread is set again for its own code.
     */
    private static void interruptAndJoin(Thread... threads) {
        for (Thread t : threads) {
            if (t == null) continue;
            t.interrupt();
            try {
                t.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        return (int) (positionUs() / 1000);
    }

    public double getCurrentPositionDouble() {
        return positionUs() / 1000.0;
    }

    @Override
    public int getDuration() {
        return (int) (m_durationUs / 1000);
    }

    public double getDurationDouble() {
        return m_durationUs / 1000.0;
    }

    @Override
    public int getVideoWidth() {
        return m_videoFormat == null ? 0 : m_videoFormat.getInteger(MediaFormat.KEY_WIDTH);
    }

    @Override
    public int getVideoHeight() {
        return m_videoFormat == null ? 0 : m_videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
    }

    @Override
    public synchronized void stop() {
        // stopThreads clears m_videoThread before seekTo runs, so seekTo only rewinds to 0, and
        // the next start builds new threads and a new audio stream.
        pause();
        stopThreads();
        seekTo(0);
    }

    @Override
    public synchronized void reset() {
        stop();
        // After this, prepare throws until setDataSource is called again.
        releaseSources();
        m_videoFormat = null;
        m_audioFormat = null;
        m_durationUs = 0;
    }

    @Override
    public synchronized void release() {
        reset();
        super.release();
    }

    private void stopThreads() {
        // The threads are taken into a local array and the fields cleared first, so later calls
        // see the player as stopped while the joins run; the stream is closed after the joins.
        Thread[] threads = {m_videoThread, m_audioThread, m_calcThread};
        m_videoThread = null;
        m_audioThread = null;
        m_calcThread = null;
        interruptAndJoin(threads);
        if (m_stream != null) {
            m_stream.closeStream();
            m_stream = null;
        }
    }

    private void releaseSources() {
        if (m_videoExtractor != null) m_videoExtractor.release();
        if (m_audioExtractor != null) m_audioExtractor.release();
        m_videoExtractor = null;
        m_audioExtractor = null;
    }

    private void reportError(Exception e) {
        MCSLogger.log(TAG, "playback failed", e);
        // The listener is read when the posted task runs, not when the error happens; every
        // failure reports MEDIA_ERROR_UNKNOWN with extra MEDIA_ERROR_IO.
        m_handler.post(() -> {
            if (m_errorListener != null) m_errorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
        });
    }

    /** Waits while paused, or until [presentationUs] is due; false once the thread is to end. */
    private boolean waitUntil(long presentationUs, long extraDelayUs) {
        while (!Thread.currentThread().isInterrupted()) {
            // A negative extraDelayUs makes the sample due earlier than its presentation time.
            long aheadUs = presentationUs + extraDelayUs - positionUs();
            if (m_playing && aheadUs <= 0) return true;
            try {
                // Sleeps at most 20 ms at a time so pause, resume and interrupts take effect
                // quickly: 55_000 us ahead sleeps 20 ms, 3_500 us sleeps 3 ms, and 500 us rounds
                // to 0 and sleeps 1 ms; while paused it polls every 20 ms.
                Thread.sleep(m_playing ? Math.max(1, Math.min(aheadUs / 1000, 20)) : 20);
            } catch (InterruptedException e) {
                // Sets the flag again so the decode loop's own isInterrupted check also ends.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Feeds one sample of [extractor] into [codec]; false at the end of the stream. */
    private static boolean feed(MediaExtractor extractor, MediaCodec codec) {
        int in = codec.dequeueInputBuffer(TIMEOUT_US);
        // With no free input buffer within the timeout it still returns true, so the caller simply
        // tries again.
        if (in < 0) return true;
        ByteBuffer buffer = codec.getInputBuffer(in);
        int size;
        long time;
        // Read, time and advance stay under one lock so a seekTo on another thread cannot land
        // between them.
        synchronized (extractor) {
            size = extractor.readSampleData(buffer, 0);
            time = extractor.getSampleTime();
            if (size >= 0) extractor.advance();
        }
        // A negative size means no samples remain; an empty buffer with the end-of-stream flag
        // lets the decoder drain and mark its last output.
        if (size < 0) {
            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return false;
        }
        codec.queueInputBuffer(in, 0, size, time, 0);
        return true;
    }

    /** Decodes the video to the surface at each frame's time; at the end of the media the player completes. */
    static class VideoStreamThread extends Thread {
        final WLMediaPlayer player;

        VideoStreamThread(WLMediaPlayer owner) {
            super("WLMediaPlayer-video");
            player = owner;
        }

        @Override
        public void run() {
            MediaCodec codec = null;
            try {
                if (player.m_videoFormat != null) {
                    codec = MediaCodec.createDecoderByType(player.m_videoFormat.getString(MediaFormat.KEY_MIME));
                    codec.configure(player.m_videoFormat, player.m_surface, null, 0);
                    codec.start();
                    decode(codec);
                } else if (!player.waitUntil(player.m_durationUs, 0)) {
                    return;
                }
                if (!isInterrupted()) {
                    // At the natural end, the clock freezes at the current position and playback
                    // stops before the completion task is posted.
                    player.m_clockStartPositionUs = player.positionUs();
                    player.m_playing = false;
                    player.m_handler.post(new WLMediaPlayerEndedNotifier(this));
                }
            } catch (Exception e) {
                // An exception after an interrupt comes from stop or seek tearing the thread down,
                // so it is not reported.
                if (!isInterrupted()) player.reportError(e);
            } finally {
                if (codec != null) codec.release();
            }
        }

        private void decode(MediaCodec codec) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (!isInterrupted()) {
                long t0 = SystemClock.elapsedRealtimeNanos();
                if (!inputDone) inputDone = !feed(player.m_videoExtractor, codec);
                // Each new sample is averaged with the old average, e.g. old 400 us and new 200 us
                // give 300 us, so older samples lose half their weight each frame; the measured
                // time includes waiting up to TIMEOUT_US for a buffer.
                player.m_runningAverageVideoInput = (player.m_runningAverageVideoInput + (SystemClock.elapsedRealtimeNanos() - t0) / 1000) / 2;
                int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // A negative index means no frame is ready yet, or the codec reported a format or
                // buffer change; the loop feeds more input.
                if (out < 0) continue;
                // Frames are released m_videoDelayUs early, e.g. a frame at 2_000_000 us with a
                // 40_000 us delay goes out at position 1_960_000 us.
                if (!player.waitUntil(info.presentationTimeUs, -player.m_videoDelayUs)) return;
                long t1 = SystemClock.elapsedRealtimeNanos();
                // Only buffers with data are rendered; an empty end-of-stream buffer is returned
                // without drawing.
                codec.releaseOutputBuffer(out, info.size > 0);
                player.m_runningAverageVideoOutput = (player.m_runningAverageVideoOutput + (SystemClock.elapsedRealtimeNanos() - t1) / 1000) / 2;
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }

    /** Decodes the audio and writes the samples to the head unit's stream at their time. */
    private class AudioStreamThread extends Thread {
        AudioStreamThread() {
            super("WLMediaPlayer-audio");
        }

        @Override
        public void run() {
            MediaCodec codec = null;
            try {
                // This thread is only started when m_audioFormat is not null.
                codec = MediaCodec.createDecoderByType(m_audioFormat.getString(MediaFormat.KEY_MIME));
                codec.configure(m_audioFormat, null, null, 0);
                codec.start();
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                boolean inputDone = false;
                while (!isInterrupted()) {
                    if (!inputDone) inputDone = !feed(m_audioExtractor, codec);
                    int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (out < 0) continue;
                    if (!waitUntil(info.presentationTimeUs, 0)) return;
                    // The field is read once, so it cannot turn null between the check and the
                    // write when stopThreads clears it.
                    WLAudioStream stream = m_stream;
                    if (stream != null && info.size > 0) {
                        // Each output buffer is copied into a new array of its exact size, so the
                        // codec buffer can be released right after.
                        byte[] pcm = new byte[info.size];
                        codec.getOutputBuffer(out).get(pcm);
                        stream.writeData(pcm, 0, pcm.length, info.presentationTimeUs);
                    }
                    codec.releaseOutputBuffer(out, false);
                    // The end of the audio only ends this thread; completion comes from the video
                    // thread.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
                }
            } catch (Exception e) {
                if (!isInterrupted()) reportError(e);
            } finally {
                if (codec != null) codec.release();
            }
        }
    }
}
