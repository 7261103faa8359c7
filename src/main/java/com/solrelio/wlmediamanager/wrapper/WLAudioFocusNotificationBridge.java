package com.solrelio.wlmediamanager.wrapper;

import android.media.AudioManager;

import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.wlmediamanager.EAudioFocusState;
import com.solrelio.wlmediamanager.IWLAudioStreamNotification;
import com.solrelio.wlmediamanager.WLAudioFormat;
import com.solrelio.wlmediamanager.WLAudioManager;
import com.solrelio.wlmediamanager.WLAudioStream;

import java.util.LinkedList;

/**
 * Adapts one Android OnAudioFocusChangeListener to the media manager. It owns a dummy stream and
 * keeps the listener's active streams with the most recent at the head. It turns core focus states
 * into AUDIOFOCUS_* values for the listener.
 */
class WLAudioFocusNotificationBridge {

    private static final String TAG = "WLAudioFocusNotificationBridge";
    private final IWLAudioStreamNotification m_notification;
    private final AudioManager.OnAudioFocusChangeListener m_listener;
    private int m_state;
    private int m_streamType;
    private int m_durationHint;
    public EAudioFocusState m_focusType;
    /**
     * Both fields start as AF_Blocked_Permission, and the constructor then replaces m_focusType.
     * m_currentFocusState stays blocked, so the first requestAudioFocus always goes through the
     * dummy stream.
     */
    public EAudioFocusState m_currentFocusState = m_focusType = EAudioFocusState.AF_Blocked_Permission;
    public int m_audioType = 1;
    private LinkedList<WLAudioStream> m_activeStreams = new LinkedList<WLAudioStream>();
    private WLAudioStream m_dummyStream;

    /**
     * Focus bridge constructor.
     *
     * @param notification Audio notification interface.
     * @param listener     Audio focus change listener interface.
     * @param streamType   {@link android.media.AudioManager#STREAM_VOICE_CALL STREAM_*}
     * @param durationHint {@link android.media.AudioManager AudioManager.AUDIOFOCUS_*}
     */
    public WLAudioFocusNotificationBridge(IWLAudioStreamNotification notification,
                                          AudioManager.OnAudioFocusChangeListener listener, int streamType, int durationHint) {
        m_notification = notification;
        m_listener = listener;
        m_streamType = streamType;
        m_durationHint = durationHint;

        // Map the Android stream type to the media manager audio type.
        switch (streamType) {
            case AudioManager.STREAM_VOICE_CALL:
                m_audioType = 5;
                break;

            case AudioManager.STREAM_SYSTEM:
                m_audioType = 1;
                break;

            case AudioManager.STREAM_RING:
            case AudioManager.STREAM_ALARM:
            case AudioManager.STREAM_NOTIFICATION:
            case AudioManager.STREAM_DTMF:
                m_audioType = 6;
                break;

            case AudioManager.STREAM_MUSIC:
                m_audioType = 2;
                break;

            // Stream types not listed get the same audio type as STREAM_SYSTEM.
            default:
                m_audioType = 1;
                break;
        }

        switch (durationHint) {
            case AudioManager.AUDIOFOCUS_GAIN:
            // AUDIOFOCUS_GAIN_TRANSIENT is requested as AF_Gain_Exclusive, the same as an unknown
            // hint.
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                m_focusType = EAudioFocusState.AF_Gain_Exclusive;
                break;

            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                m_focusType = EAudioFocusState.AF_Gain_TransientMay_Duck;
                break;

            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                m_focusType = EAudioFocusState.AF_Gain_TransientExclusive;
                break;

            default:
                m_focusType = EAudioFocusState.AF_Gain_Exclusive;
                break;
        }
    }

    /**
     * Abandons current audio focus releasing associated dummy stream.
     */
    public void abandonAudioFocus() {
        // Each stream is handled on its own, so an IllegalStateException from one does not stop
        // focus being abandoned for the rest.
        for (WLAudioStream activeStream : m_activeStreams) {
            try {
                WLAudioManager.getInstance().abandonAudioFocus(activeStream);
            } catch (IllegalStateException e) {
                MCSLogger.log(TAG, "abandonAudioFocus", e);
            }
        }

        m_activeStreams.clear();

        try {
            if (m_dummyStream != null) {
                m_dummyStream.closeStream();
            }
        } catch (IllegalStateException e) {
            MCSLogger.log(TAG, "abandonAudioFocus", e);
        } finally {
            // Cleared even when closing throws, so the bridge never keeps a stream it has tried to
            // close.
            m_dummyStream = null;
        }
    }

    /**
     * Add stream to head of the list.
     *
     * @param stream Active stream.
     */
    public void addStream(WLAudioStream stream) {
        // Removing first keeps each stream in the list only once. The head is the stream whose
        // focus events are forwarded and for which focus is requested.
        m_activeStreams.remove(stream);
        m_activeStreams.push(stream);
    }

    /**
     * Retrieves the selected audio type.
     *
     * @return The audio type.
     */
    public int getAudioType() {
        return m_audioType;
    }

    /**
     * Retrieves the state of current audio focus.
     *
     * @return The state of audio focus.
     * @see EAudioFocusState
     */
    public EAudioFocusState getCurrentAudioFocus() {
        return m_currentFocusState;
    }

    /**
     * Retrieves the dummy stream.
     *
     * @return The dummy stream.
     * @see #setDummyStream(WLAudioStream)
     */
    public WLAudioStream getDummyStream() {
        return m_dummyStream;
    }

    /**
     * Retrieves the selected duration hint.
     *
     * @return {@link android.media.AudioManager AudioManager.AUDIOFOCUS_*}
     */
    public int getDurationHint() {
        return m_durationHint;
    }

    /**
     * State of tracked focus.
     *
     * @return {@link android.media.AudioManager AudioManager.AUDIOFOCUS_*}
     * @see #onAudioFocusChanged(WLAudioStream, EAudioFocusState)
     */
    public int getFocusState() {
        return m_state;
    }

    /**
     * Retrieves audio stream notification interface.
     *
     * @return IWLAudioStreamNotification.
     */
    public IWLAudioStreamNotification getNotification() {
        return m_notification;
    }

    /**
     * Retrieves the requested audio focus type.
     *
     * @return The requested audio focus type.
     * @see EAudioFocusState
     */
    public EAudioFocusState getOriginalAudioFocus() {
        return m_focusType;
    }

    /**
     * Retrieves the selected stream type.
     *
     * @return The selected stream.
     * @see AudioManager#STREAM_VOICE_CALL STREAM_*
     */
    public int getStreamType() {
        return m_streamType;
    }

    /**
     * Checks if current audio focus is an active one.
     *
     * @return True - if audio focus is in one of the gain states, false -
     * otherwise.
     */
    public boolean hasCurrentAudioFocus() {
        switch (m_currentFocusState) {
            case AF_Gain_Exclusive:
            case AF_Gain_MayDuck:
            case AF_Gain_TransientExclusive:
            case AF_Gain_TransientMay_Duck:
                return true;

            default:
                break;
        }
        return false;
    }

    /**
     * Checks if a particular stream is active.
     *
     * @param stream Audio stream.
     * @return True - if stream is active, false - otherwise.
     */
    public boolean isStreamActive(WLAudioStream stream) {
        return m_activeStreams.contains(stream);
    }

    /**
     * Forwards audio focus change notification from stream.
     *
     * @param stream     Audio stream.
     * @param focusState New focus state of the stream.
     * @see EAudioFocusState
     */
    public void onAudioFocusChanged(WLAudioStream stream,
                                    EAudioFocusState focusState) {
        WLAudioStream topStream = m_activeStreams.peek();

        boolean process = false;
        // Only events for the head stream are forwarded, or for the dummy stream when no stream is
        // active. Events for any other stream are ignored.
        process = topStream == stream
                || ((topStream == null) && (stream == m_dummyStream));

        if (process) {
            int state = 0;
            boolean willNotify = true;
            switch (focusState) {
                case AF_Gain_Exclusive:
                case AF_Gain_MayDuck:
                    state = AudioManager.AUDIOFOCUS_GAIN;
                    WLAndroidAudioManager.getInstance().setCurrentBridge(this);
                    break;

                case AF_Gain_TransientExclusive:
                    state = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
                    WLAndroidAudioManager.getInstance().setCurrentBridge(this);
                    break;

                case AF_Gain_TransientMay_Duck:
                    state = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
                    WLAndroidAudioManager.getInstance().setCurrentBridge(this);
                    break;

                case AF_Loss:
                    state = AudioManager.AUDIOFOCUS_LOSS;
                    break;

                case AF_Loss_MayDuck:
                    // A loss that allows ducking is reported to the listener as a full
                    // AUDIOFOCUS_LOSS.
                    state = AudioManager.AUDIOFOCUS_LOSS;
                    break;

                case AF_Loss_Transient:
                    state = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
                    break;

                case AF_Loss_TransientCanDuck:
                    state = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
                    break;

                default:
                    state = AudioManager.AUDIOFOCUS_NONE;
                    break;
            }

            // Repeated Android states are not forwarded. For example, AF_Gain_Exclusive followed
            // by AF_Gain_MayDuck both give AUDIOFOCUS_GAIN, so the listener is called once.
            // m_currentFocusState still takes the new value.
            willNotify = (m_state != state);
            MCSLogger.log(TAG,
                    "new bridge focus state=" + state + " willNotify=" + willNotify);
            if (willNotify) {
                // The listener runs before m_state is stored, so a call back into this bridge from
                // the listener still sees the previous state.
                m_listener.onAudioFocusChange(state);
            }

            m_state = state;
            m_currentFocusState = focusState;
        }
    }

    /**
     * Called if audio stream is closed.
     *
     * @param audioType The audio type.
     * @param stream    Audio stream.
     * @param streamId  Stream identifier.
     */
    public void onAudioStreamClosed(int audioType, WLAudioStream stream, int streamId) {
        MCSLogger.log(TAG, "onAudioStreamClosed id=" + audioType);
        // The manager forwards every close to every bridge; bridges that do not hold the stream
        // are left unchanged.
        removeStream(stream);
    }

    /**
     * Called when audio stream is started.
     *
     * @param audioType The audio type.
     * @param format    Audio format.
     * @param stream    Audio stream.
     */
    public void onAudioStreamStarted(int audioType, WLAudioFormat format, WLAudioStream stream) {
        // Nothing to do when a stream starts.
    }

    /**
     * Removes a dummy stream.
     *
     * @see #setDummyStream(WLAudioStream)
     */
    public void removeDummyStream() {
        // Drops the reference without closing the stream. The manager calls this when the audio
        // manager interface has changed and the old stream was already destroyed.
        m_dummyStream = null;
    }

    /**
     * Removes stream from list.
     *
     * @param stream Active stream to remove from list.
     */
    public void removeStream(WLAudioStream stream) {
        m_activeStreams.remove(stream);
    }

    /**
     * Request the desired audio focus for selected stream.
     *
     * @return Resulting state of the focus.
     * @see {@link EAudioFocusState}.
     */
    public EAudioFocusState requestAudioFocus() {
        EAudioFocusState result = EAudioFocusState.AF_Blocked_Permission;
        // The dummy stream is asked for focus first only when this bridge holds no gain. While it
        // holds one, this switch does nothing.
        switch (m_currentFocusState) {
            case AF_Loss:
            case AF_Loss_MayDuck:
            case AF_Loss_Transient:
            case AF_Loss_TransientCanDuck:
            case AF_Blocked_Permission:
                if (getDummyStream() != null) {
                    MCSLogger.log(TAG,
                            "requestAudioFocus: requesting for base stream.");
                    result = WLAudioManager.getInstance().requestAudioFocus(
                            getDummyStream());
                } else {
                    MCSLogger.log(TAG,
                            "requestAudioFocus: cannot request base stream.");
                }

                // With no dummy stream the result is still AF_Blocked_Permission, so this return
                // is taken as well.
                if (result == EAudioFocusState.AF_Blocked_Permission) {
                    MCSLogger.log(MCSLogger.eWarning, TAG, "DummyStream is blocked");
                    // there is no valid audio permission on core for this
                    // dummy stream so return since nobody should probably
                    // have focus
                    return result;
                }
            // Results other than blocked fall through to here and go on to the head stream.
            default:
                break;
        }

        // A request for the head stream replaces the dummy stream's result. When the bridge
        // already holds a gain and no stream is active, the result stays AF_Blocked_Permission.
        WLAudioStream stream = m_activeStreams.peek();
        if (stream != null) {
            MCSLogger.log(TAG,
                    "requestAudioFocus: requesting for top stream.");
            result = WLAudioManager.getInstance().requestAudioFocus(stream);
        }

        return result;
    }

    /**
     * Set the internal dummy stream for this bridge.
     *
     * @param dummyStream Stream used for setting audio focus on core.
     */
    public void setDummyStream(WLAudioStream dummyStream) {
        m_dummyStream = dummyStream;
    }
}
