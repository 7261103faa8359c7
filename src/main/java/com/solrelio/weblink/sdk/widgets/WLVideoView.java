/*
 * Plays a video into a TextureView through a WLMediaPlayer and exposes the
 * MediaController.MediaPlayerControl calls, so an IMediaController can drive playback. openMedia
 * replaces any earlier player, attaches the surface, sets the data source and a metadata
 * retriever, requests audio focus and calls prepare(). onPrepared then applies any pending seek,
 * starts playback if start() was asked for earlier, and resizes the view to the video's aspect
 * ratio inside its parent. m_currentState records what the player has reached and m_targetState
 * records what callers asked for, so start, pause and seekTo called too early are remembered
 * rather than lost. An audio focus listener pauses and resumes playback, and a Choreographer frame
 * callback feeds the measured display delay back to the player while it plays.
 */
package com.solrelio.weblink.sdk.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.mcs.utils.RollingAverage;
import com.solrelio.weblink.sdk.WEBLINK;
import com.solrelio.weblink.sdk.driverdistraction.DriverDistractionManager;
import com.solrelio.weblink.sdk.driverdistraction.EWidgetType;
import com.solrelio.weblink.sdk.driverdistraction.UIRestrictions;
import com.solrelio.wlmediamanager.wrapper.WLAndroidAudioManager;
import com.solrelio.wlmediamanager.wrapper.WLMediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public class WLVideoView extends FrameLayout implements MediaController.MediaPlayerControl, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, WLMediaPlayer.OnPlaybackStateChangedListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "ContentValues";

    /**
     * Values held by m_currentState and m_targetState; isInPlaybackState counts ERROR, IDLE and
     * PREPARING as not ready.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    /**
     * What the player has actually reached, as set by openMedia, onPrepared, start, pause,
     * onCompletion and onError.
     */
    private int m_currentState = STATE_IDLE;
    /**
     * What callers asked for; onPrepared acts only on PLAYING, which start() stores when the
     * player is not yet ready.
     */
    private int m_targetState = STATE_IDLE;

    /**
     * These are private and assigned only here, so canPause, canSeekBackward and canSeekForward
     * always report true.
     */
    private boolean m_canSeekBack = true;
    private boolean m_canSeekForward = true;
    private boolean m_canPause = true;

    /**
     * Zero means not fetched yet; getAudioSessionId fills it on first use and keeps it.
     */
    private int m_audioSession = 0;
    /**
     * Written by seekTo while the player is not ready and cleared once a seek reaches the player;
     * 0 means no pending seek, so a request for position 0 before preparing does nothing.
     */
    private int m_seekWhenPrepared;  // recording the seek position while preparing
    private int mCurrentBufferPercentage;

    private MediaPlayer.OnErrorListener m_onErrorListener;
    private MediaPlayer.OnCompletionListener m_onCompletionListener;
    /**
     * Receives both the started and the paused notifications forwarded from the player.
     */
    private WLMediaPlayer.OnPlaybackStateChangedListener m_onPlaybackStartedListener;
    /**
     * Set through setMediaController; attachMediaController hands it this view as player and as
     * anchor.
     */
    private IMediaController m_mediaController;
    private WLMediaPlayer m_mediaPlayer = null;
    private TextureView m_textureView;
    /**
     * The last source given to openMedia, which surfaceCreated uses to open the same media again.
     */
    private MediaSource m_videoSource;
    private View.OnClickListener m_onClickListener;
    private MediaMetadataRetriever m_metadataRetriever;
    private WLAndroidAudioManager m_audioManager;
    private AudioManager.OnAudioFocusChangeListener m_afChangeListener;
    /**
     * Set when a transient loss paused playback, so that the next focus gain restarts it; any
     * other handled change clears it.
     */
    private boolean m_resumeOnFocusGain;

    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence the lint
     * suppression; each constructor ends in initWLVideoView.
     */
    @SuppressLint("NewApi")
    public WLVideoView(Context context, AttributeSet attrs, int defStyleAttr,
                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWLVideoView();
    }

    public WLVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWLVideoView();

    }

    public WLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWLVideoView();

    }

    public WLVideoView(Context context) {
        super(context);
        initWLVideoView();
    }

    /**
     * Describes media either by path or by descriptor; openMedia uses the path whenever it is
     * non-null and otherwise reads the descriptor with its offset and length.
     */
    public class MediaSource {
        private String m_path;
        private FileDescriptor m_descriptor;
        /**
         * Offset and length apply only to the descriptor form; the path form of openMedia passes 0
         * for both.
         */
        private final long startOffset;
        private final long length;

        public FileDescriptor getDescriptor() {
            return m_descriptor;
        }

        public long getLength() {
            return length;
        }

        public String getPath() {
            return m_path;
        }

        public long getStartOffset() {
            return startOffset;
        }

        public void setDescriptor(FileDescriptor p_descriptor) {
            m_descriptor = p_descriptor;
        }

        public void setPath(String p_path) {
            m_path = p_path;
        }

        public MediaSource(String p_path, FileDescriptor p_descriptor, long p_startOffset, long p_length) {
            m_path = p_path;
            m_descriptor = p_descriptor;
            startOffset = p_startOffset;
            length = p_length;
        }
    }

    /**
     * Does nothing until both a player and a controller exist, so it is called from
     * setMediaController and from openMedia and works in either order; the controller is enabled
     * only when the player is ready.
     */
    private void attachMediaController() {
        if (m_mediaPlayer != null && m_mediaController != null) {
            m_mediaController.setMediaPlayer(this);
            m_mediaController.setAnchorView(this);
            m_mediaController.setEnabled(isInPlaybackState());
        }
    }

    /**
     * Adds a TextureView that fills the frame and builds the audio focus listener that openMedia,
     * start and release register or abandon.
     */
    private void initWLVideoView() {
        m_textureView = new TextureView(getContext());
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
        addView(m_textureView, layoutParams);
        // If the texture appears after openMedia, this listener attaches it to the player; if it
        // already exists, openMedia attaches it directly, so both orders end with a surface.
        m_textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (m_mediaPlayer != null) {
                    m_mediaPlayer.setSurface(new Surface(surface));
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself after this
                // callback.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        m_resumeOnFocusGain = false;
        m_audioManager = WLAndroidAudioManager.getInstance();
        m_afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                MCSLogger.log(TAG, "received focus change: " + focusChange);

                try {
                    // A transient loss pauses playback and marks it for resuming on the next gain.
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        // Lost focus for a short time
                        if (m_mediaPlayer.isPlaying()) {
                            m_mediaPlayer.pause();
                            MCSLogger.log(TAG,"focus change... paused!");
                            m_resumeOnFocusGain = true;
                        }

                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        // Gain focus back
                        if (m_resumeOnFocusGain) {
                            // Posted to the main looper so that start(), and the Choreographer
                            // frame callback it posts, run on the main thread.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run () {
                                    start();
                                    // Tells the playback listener, as start() alone does not.
                                    onPlaybackStarted();
                                }
                            });
                        }
                        m_resumeOnFocusGain = false;


                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        // Here this is the anonymous listener, the same object that was registered
                        // as m_afChangeListener, so the focus request is dropped entirely.
                        m_audioManager.abandonAudioFocus(this);
                        // Lost focus for an unbounded amount of time: pause playback
                        if (m_mediaPlayer.isPlaying()) {
                            m_mediaPlayer.pause();
                            MCSLogger.log(TAG,"focus change... paused!");
                        }
                        m_resumeOnFocusGain = false;

                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                        // Lost focus for a short time; pause and resume on gain
                        if (m_mediaPlayer.isPlaying()) {
                            // Ducking is handled like a transient loss: playback is paused and
                            // resumes on gain, instead of being played more quietly.
                            m_mediaPlayer.pause();
                            MCSLogger.log(TAG,"focus change... paused!");
                            m_resumeOnFocusGain = true;
                        }

                    }
                } catch (IllegalStateException e) {
                    // A player in the wrong state throws IllegalStateException; it is logged and
                    // the focus change is otherwise ignored.
                    MCSLogger.log(TAG, "m_afChangeListener... error!", e);
                }
            }
        };

    }

    /**
     * True only with a player present and a state of PREPARED, PLAYING, PAUSED or
     * PLAYBACK_COMPLETED.
     */
    private boolean isInPlaybackState() {
        return (m_mediaPlayer != null &&
                m_currentState != STATE_ERROR &&
                m_currentState != STATE_IDLE &&
                m_currentState != STATE_PREPARING);

    }

    /**
     * Needs a non-null controller; onTouchEvent, its only caller, checks that first.
     */
    private void toggleMediaControlsVisibility() {
        if (m_mediaController.isShowing()) {
            m_mediaController.hide();
        } else {
            m_mediaController.show();
        }
    }

    @Override
    public boolean canPause() {
        return m_canPause;
    }

    @Override
    public boolean canSeekBackward() {
        return m_canSeekBack;
    }

    @Override
    public boolean canSeekForward() {
        return m_canSeekForward;
    }

    /**
     * The id comes from a temporary MediaPlayer that is released at once, not from m_mediaPlayer,
     * and the first value obtained is cached.
     */
    @Override
    public int getAudioSessionId() {
        if (m_audioSession == 0) {
            MediaPlayer foo = new MediaPlayer();
            m_audioSession = foo.getAudioSessionId();
            foo.release();
        }
        return m_audioSession;
    }

    @Override
    public int getBufferPercentage() {
        return (m_mediaPlayer != null) ? mCurrentBufferPercentage : 0;
    }

    @Override
    public int getCurrentPosition() {
        return (isInPlaybackState() ? m_mediaPlayer.getCurrentPosition() : 0);
    }

    /**
     * Like getCurrentPosition but with the wrapper's double value; 0 while the player is not
     * ready.
     */
    public double getCurrentPositionDouble() {
        return (isInPlaybackState() ? m_mediaPlayer.getCurrentPositionDouble() : 0);
    }

    @Override
    public int getDuration() {
        return (isInPlaybackState() ? m_mediaPlayer.getDuration() : 0);
    }

    public double getDurationDouble() {
        return (isInPlaybackState() ? m_mediaPlayer.getDurationDouble() : 0);
    }

    /**
     * && binds tighter than ||, so this is true when the player is ready and not playing, which
     * includes PREPARED and PLAYBACK_COMPLETED, or whenever the state is PAUSED.
     */
    public boolean isPaused() {
        return isInPlaybackState() && m_mediaPlayer != null && !m_mediaPlayer.isPlaying() || m_currentState == STATE_PAUSED;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && m_mediaPlayer.isPlaying();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Ignores completion from a player that has been replaced since.
        if (m_mediaPlayer == mp) {
            m_currentState = STATE_PLAYBACK_COMPLETED;
            m_targetState = STATE_PLAYBACK_COMPLETED;
            if (m_onCompletionListener != null) {
                // The outside listener receives null rather than the player.
                m_onCompletionListener.onCompletion(null);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Extra 1 is what this class passes for a denied audio focus request; it leaves the state
        // as it was so a later start() can try again, while any other extra marks the player as
        // failed.
        if (extra != 1) {
            m_currentState = STATE_ERROR;
        }
        // Moving the target to PAUSED stops a later onPrepared from starting playback by itself.
        m_targetState = STATE_PAUSED;

        if (m_onErrorListener != null) {
            // The outside listener's answer is returned; with no listener the error counts as
            // handled.
            return m_onErrorListener.onError(mp, what, extra);
        }
        return true;
    }

    @Override
    public void onPlaybackPaused() {
        if (m_onPlaybackStartedListener != null) {
            m_onPlaybackStartedListener.onPlaybackPaused();
        }
    }

    @Override
    public void onPlaybackStarted() {
        if (m_onPlaybackStartedListener != null) {
            m_onPlaybackStartedListener.onPlaybackStarted();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        m_currentState = STATE_PREPARED;

        if (m_mediaController != null) {
            m_mediaController.setEnabled(true);
        }

        // seekTo() clears the field, so keep the requested position
        int seekWhenPrepared = m_seekWhenPrepared;
        // The player is ready now, so seekTo forwards the position and clears the field.
        if (seekWhenPrepared != 0) {
            seekTo(seekWhenPrepared);
        }

        // PLAYING here means start() was called before the player was ready.
        if (m_targetState == STATE_PLAYING) {
            start();
            if (m_mediaController != null) {
                try {
                    m_mediaController.show();
                } catch (Throwable t) {
                    MCSLogger.log(MCSLogger.eError, TAG, "Error displaying video controls", t);
                }
            }
        } else if (!isPlaying() && (seekWhenPrepared != 0 || getCurrentPosition() > 0)) {
            if (m_mediaController != null) {
                // Show the media controls when we're paused into a video and make 'em stick.
                try {
                    m_mediaController.show(0);
                } catch (Throwable t) {
                    MCSLogger.log(MCSLogger.eError, TAG, "Error displaying video controls", t);
                }
            }
        }


        // The view is sized to fit the video inside its parent while keeping the aspect ratio;
        // without a parent the size is left alone.
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();

        View a = (View) getParent();
        if (a != null) {
            String s = null;
            if (m_metadataRetriever != null) {
                s = m_metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            }
            if (s != null) {
                int rotation = -1;
                try {
                    rotation = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    rotation = -1;
                }
                // A 90 or 270 degree rotation swaps the sides, for example a 1920x1080 stream
                // displays as 1080x1920; text that cannot be parsed counts as no rotation.
                if (rotation == 90 || rotation == 270) {
                    videoWidth = mp.getVideoHeight();
                    videoHeight = mp.getVideoWidth();
                } else {
                    videoWidth = mp.getVideoWidth();
                    videoHeight = mp.getVideoHeight();
                }
            }

            float videoRatio = (float) videoWidth / videoHeight;
            float parentRatio = (float) a.getWidth() / a.getHeight();

            ViewGroup.LayoutParams lp = getLayoutParams();
            // A video wider than the parent takes its full width, otherwise its full height:
            // 1920x1080 (ratio 1.78) in a 1000x1000 parent gives 1000x562, while 1080x1920 (ratio
            // 0.5625) in a 1000x800 parent gives 450x800.
            if (videoRatio > parentRatio) {
                lp.width = a.getWidth();
                lp.height = (int) (lp.width / videoRatio);
            } else {
                lp.height = a.getHeight();
                lp.width = (int) (lp.height * videoRatio);
            }

            setLayoutParams(lp);
            requestLayout();
        }
    }

    /**
     * Reacts on ACTION_DOWN by toggling the controls and calling the stored click listener; it
     * returns false and skips super, so the rest of the gesture is not delivered here and the
     * standard click handling does not run.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (m_mediaController != null && isInPlaybackState()) {
                toggleMediaControlsVisibility();
            }
            if (m_onClickListener != null) {
                m_onClickListener.onClick(this);
            }
        }
        return false;
    }

    /**
     * Plays a byte range of a descriptor.
     */
    public boolean openMedia(FileDescriptor p_descriptor, long p_startOffset, long p_length) {
        return openMedia(new MediaSource(null, p_descriptor, p_startOffset, p_length));
    }

    /**
     * Only a playing player is paused, but the target always becomes PAUSED, which also cancels a
     * start() made before preparing.
     */
    @Override
    public void pause() {
        if (isInPlaybackState()) {
            if (m_mediaPlayer.isPlaying()) {
                m_mediaPlayer.pause();
                m_currentState = STATE_PAUSED;
            }
        }
        m_targetState = STATE_PAUSED;
    }

    /**
     * Collects the delay samples that m_fc measures; the average is what the player receives as
     * its video delay.
     */
    public final RollingAverage m_averageDelay = new RollingAverage(120);
    /**
     * On each frame while playing, compares when the texture last got a frame with the
     * presentation time WEBLINK reports and gives the averaged difference to the player. Only a
     * delay from 0 up to 333333 microseconds, a third of a second, counts: a timestamp of 5100000
     * against a pts of 5000000 adds 100000. Once playback stops, the callback stops posting itself
     * and clears the average.
     */
    public final Choreographer.FrameCallback m_fc = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (m_mediaPlayer != null && m_mediaPlayer.isPlaying() && m_textureView != null) {
                long timestampUs = -1;
                if (m_textureView.getSurfaceTexture() != null) {
                    // SurfaceTexture timestamps are in nanoseconds, so dividing by 1000 gives
                    // microseconds; -1 means no texture yet.
                    timestampUs = m_textureView.getSurfaceTexture().getTimestamp()/1000;
                }
                WEBLINK.getInstanceInternal().markVideoTimestamp(timestampUs);
                long pts = WEBLINK.getInstanceInternal().getVideoPresentationTimeUs();
                if (pts >= 0) {
                    long delay = timestampUs - pts;
                    if (delay >= 0 && delay <= 1000 * 1000 / 3) {
                        m_averageDelay.putValue(delay);
                        m_mediaPlayer.setVideoDelay(m_averageDelay.getAverage());
                    }
                }
                // Posts itself again so the measurement runs once per frame for as long as
                // playback lasts.
                Choreographer.getInstance().postFrameCallback(this);
            } else {
                MCSLogger.log(TAG, "fc: ending!");
                m_averageDelay.reset();
            }
        }
    };

    /**
     * Gives up audio focus, stops the player if it is playing and releases it; without an audio
     * manager or a player it does nothing.
     */
    public void release() {
        WLMediaPlayer nma = m_mediaPlayer;

        if (m_audioManager != null && nma != null) {
            m_audioManager.abandonAudioFocus(m_afChangeListener);

            try {
                if (nma.isPlaying()) {
                    nma.stop();
                    MCSLogger.log(TAG,"release()... stopped track.");
                }
            } catch (IllegalStateException e) {
                MCSLogger.log(TAG,"release()... could not stop track.", e);
            }
            try {
                m_mediaPlayer.release();
            } catch (Throwable t) {
                MCSLogger.log(TAG, "Error releasing media player", t);
            }
            m_mediaPlayer = null;
        }
    }

    /**
     * Plays from a path or URI string; offset and length are not used in this form.
     */
    public boolean openMedia(String p_path) {
        return openMedia(new MediaSource(p_path, null, 0, 0));
    }

    /**
     * Returns true once the new player has been set up and prepare() returned without throwing. It
     * returns false for an empty source, a denied focus request or a failure while setting it up.
     */
    private boolean openMedia(MediaSource p_source) {
        try {
            // The previous player is released first, even if the new source turns out to be
            // unusable.
            if (m_mediaPlayer != null) {
                m_mediaPlayer.release();
                m_mediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            MCSLogger.log(TAG, "playMedia()... could not stop previous media.", e);
        }

        boolean success = false;
        // Needs the audio manager, the focus listener, and either a non-empty path or a
        // descriptor.
        if (m_audioManager != null && m_afChangeListener != null && (p_source.getPath() != null && p_source.getPath().length() > 0 || p_source.getDescriptor() != null)) {
            // Built from the application context of the WEBLINK instance, not from this view's
            // context.
            WLMediaPlayer mp = new WLMediaPlayer(WEBLINK.getInstance().getContext().getApplicationContext());
            m_mediaPlayer = mp;
            m_currentState = STATE_IDLE;
            m_videoSource = p_source;
            // Assumed to succeed; any exception caught below turns it back to false.
            success = true;
            // Drops any earlier focus request before a new one is made below.
            m_audioManager.abandonAudioFocus(m_afChangeListener);

            MCSLogger.log(TAG, "playMedia()...");
            try {
                if (m_mediaPlayer.isPlaying()) {
                    m_mediaPlayer.stop();
                    MCSLogger.log(TAG, "playMedia()... stopped previous media.");
                }
            } catch (IllegalStateException e) {
                MCSLogger.log(TAG, "playMedia()... could not stop previous media.", e);
            }
            m_mediaPlayer.reset();
            // This view receives every player callback and forwards them to its own listeners.
            m_mediaPlayer.setOnPreparedListener(this);
            m_mediaPlayer.setOnCompletionListener(this);
            m_mediaPlayer.setOnPlaybackStartedListener(this);
            m_mediaPlayer.setOnErrorListener(this);

            boolean isWebSource = WLMediaPlayer.isWebSource(p_source.getPath());
            IOException exception = null;
            Exception exception2 = null;
            if (p_source.getPath() != null) {
                isWebSource = WLMediaPlayer.isYoutubeLiveStream(Uri.parse(p_source.getPath()));
            }

            try {
                SurfaceTexture texture = m_textureView.getSurfaceTexture();
                // A surface is attached only if the texture already exists. Otherwise the texture
                // listener attaches it once the texture becomes available.
                if (texture != null) {
                    Surface s = new Surface(texture);
                    m_mediaPlayer.setSurface(s);
                }
                // Each open starts with a fresh retriever so that the rotation read in onPrepared
                // matches this source.
                if (m_metadataRetriever != null) {
                    m_metadataRetriever.release();
                }
                m_metadataRetriever = new MediaMetadataRetriever();

                if (p_source.getPath() != null) {
                    m_mediaPlayer.setDataSource(p_source.getPath());
                    if (p_source.getPath() != null && p_source.getPath().startsWith("file://")) {
                        m_metadataRetriever.setDataSource(p_source.getPath().substring(7));
                    } else {
                        m_metadataRetriever.release();
                        m_metadataRetriever = null;
                    }
                } else {
                    // Player and retriever read the same descriptor range.
                    m_mediaPlayer.setDataSource(p_source.getDescriptor(), p_source.getStartOffset(), p_source.getLength());
                    m_metadataRetriever.setDataSource(p_source.getDescriptor(), p_source.getStartOffset(), p_source.getLength());
                }

                //Return immediately if another media was already loaded after this call.
                if (mp != m_mediaPlayer) {
                    MCSLogger.log(TAG, "openMedia: we are no longer the active media player!");
                    mp.release();
                    MCSLogger.log(TAG, "openMedia()... done.");
                    return false;
                }

                int r = m_audioManager.requestAudioFocus(m_afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                // 1 is AUDIOFOCUS_REQUEST_GRANTED. Failure reports an error with extra 1, which
                // keeps the state out of STATE_ERROR, prepares the player so a later start() can
                // retry, and returns false.
                if (r != 1) {
                    MCSLogger.log(TAG, "openMedia: Failed to obtain Audio Focus!");
                    onError(mp, 4, 1);
                    attachMediaController();
                    m_currentState = STATE_PREPARING;
                    m_mediaPlayer.prepare();
                    MCSLogger.log(TAG, "openMedia()... done.");
                    return false;
                }

                // The state is still IDLE here, so the controller is attached but stays disabled
                // until onPrepared enables it.
                attachMediaController();

                // Set before prepare() so that the PREPARED state written by onPrepared is not
                // overwritten if that callback runs during the call.
                m_currentState = STATE_PREPARING;

                m_mediaPlayer.prepare();
                MCSLogger.log(TAG, "openMedia: Preparing media ...");
            } catch (IOException ioe) {
                MCSLogger.log(MCSLogger.eError, TAG, "openMedia: could not open new media!");
                MCSLogger.printStackTrace(TAG, ioe);
                exception = ioe;
            } catch (Exception e) {
                MCSLogger.log(MCSLogger.eError, TAG, "openMedia: could not start new media!");
                MCSLogger.printStackTrace(TAG, e);
                exception2 = e;
            }

            // Any exception while opening the media means failure
            if (exception != null || exception2 != null) {
                success = false;
            }

            MCSLogger.log(TAG, "openMedia()... done.");
        } else {
            MCSLogger.log(TAG, "openMedia()... not initialized");
        }
        return success;
    }

    /**
     * Before the player is ready the position is kept for onPrepared: seekTo(5000) while preparing
     * stores 5000, which onPrepared then passes to the player.
     */
    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            m_mediaPlayer.seekTo(msec);
            m_seekWhenPrepared = 0;
        } else {
            m_seekWhenPrepared = msec;
        }
    }

    /**
     * The old controller is hidden before being replaced.
     */
    public void setMediaController(IMediaController p_mc) {
        if (m_mediaController != null) {
            m_mediaController.hide();
        }
        m_mediaController = p_mc;
        attachMediaController();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        // Kept as well because onTouchEvent calls it directly on ACTION_DOWN without calling
        // super.
        m_onClickListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener p_l) {
        m_onCompletionListener = p_l;
    }

    public synchronized void setOnErrorListener(MediaPlayer.OnErrorListener p_l) {
        m_onErrorListener = p_l;
    }

    public synchronized void setOnPlaybackStartedListener(WLMediaPlayer.OnPlaybackStateChangedListener p_l) {
        m_onPlaybackStartedListener = p_l;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Opens the last source again, preferring the path over the descriptor. Since the player
        // is then usually still preparing, start() only records PLAYING, which onPrepared acts on.
        if (m_videoSource != null) {
            if (m_videoSource.getPath() != null && m_videoSource.getPath().length() > 0) {
                openMedia(m_videoSource.getPath());
                start();
            } else if (m_videoSource.getDescriptor() != null) {
                openMedia(m_videoSource.getDescriptor(), m_videoSource.getStartOffset(), m_videoSource.getLength());
                start();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Checks if a video widget is restricted and should stop
     *
     * @return True if it should stop
     */
    public boolean shouldStopVideoPlayer() {
        boolean shouldStop = false;
        DriverDistractionManager distractionManager = DriverDistractionManager.getInstance();

        // Video must stop when driver distraction rules put the hide flag on video widgets.
        if (distractionManager.getWidgetRestrictions(EWidgetType.WT_VIDEO, null).hasRestrictionFlags(UIRestrictions.UIR_HIDE))
            shouldStop = true;

        return shouldStop;
    }

    @Override
    public void start() {
        // A blocked start returns without a trace and leaves the target state as it was.
        if (shouldStopVideoPlayer())
            return;

        if (isInPlaybackState()) {
            // Focus is requested each time playback starts, since a focus loss may have abandoned
            // it.
            int r = m_audioManager.requestAudioFocus(m_afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (r == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                try {
                    m_mediaPlayer.start();
                    // Starts the per-frame delay measurement in m_fc.
                    Choreographer.getInstance().postFrameCallback(m_fc);
                    m_currentState = STATE_PLAYING;
                } catch (Throwable t) {
                    MCSLogger.log(MCSLogger.ELogType.eError, TAG, "Exception", t);
                    m_currentState = STATE_ERROR;
                    m_targetState = STATE_ERROR;
                }
            } else {
                // Denied focus is reported with extra 1, so the state stays as it was and the
                // target moves to PAUSED.
                onError(null, 4, 1);
            }
        } else if (m_currentState == STATE_ERROR) {
            // A player that has failed reports a new error with extra -1 instead of trying to
            // play.
            onError(null, 2, -1);
        } else {
            // Not ready yet: remember the request so onPrepared starts playback.
            m_targetState = STATE_PLAYING;
        }
    }
}
