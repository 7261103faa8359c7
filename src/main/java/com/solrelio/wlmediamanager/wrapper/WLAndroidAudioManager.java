package com.solrelio.wlmediamanager.wrapper;

import android.media.AudioManager;

import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.weblink.core.audioconfig.AudioFormat;
import com.solrelio.wlmediamanager.EAudioFocusState;
import com.solrelio.wlmediamanager.IWLAudioStreamNotification;
import com.solrelio.wlmediamanager.WLAudioFormat;
import com.solrelio.wlmediamanager.WLAudioManager;
import com.solrelio.wlmediamanager.WLAudioStream;
import com.solrelio.wlmediamanager.interfaces.IWLAudioManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Singleton that maps Android focus listeners onto media manager streams, one bridge per listener.
 * m_bridges keeps bridges in request order with the most recent at the head. m_currentBridge is
 * the bridge that last requested or gained focus.
 */
public class WLAndroidAudioManager {

	private static final String TAG = "WLAndroidAudioManager";

	private static final WLAndroidAudioManager s_instance = new WLAndroidAudioManager();
	private final Map<AudioManager.OnAudioFocusChangeListener, WLAudioFocusNotificationBridge> m_activeBridges = new HashMap<AudioManager.OnAudioFocusChangeListener, WLAudioFocusNotificationBridge>();
	private final LinkedList<WLAudioFocusNotificationBridge> m_bridges = new LinkedList<WLAudioFocusNotificationBridge>();
	private WLAudioFocusNotificationBridge m_currentBridge = null;
	private IWLAudioManager m_currentAudioManagerInterface = null;

	/**
	 * Retrieves the instance of this class.
	 * 
	 * @return The instance of this class.
	 */
	public static WLAndroidAudioManager getInstance() {
		return s_instance;
	}

	/**
	 * Returns 1 for granted and 0 for failed, mirroring AudioManager's constants. A listener that
	 * never requested focus, or has already abandoned it, gets 0.
	 */
	public int abandonAudioFocus(
			AudioManager.OnAudioFocusChangeListener listener) {
		WLAudioFocusNotificationBridge bridge = m_activeBridges.get(listener);
		if (bridge != null) {
			bridge.abandonAudioFocus();

			m_bridges.remove(bridge);
			m_activeBridges.remove(listener);

			if (bridge == m_currentBridge) {
				// Falls back to the most recently requested remaining bridge, or to null when none
				// is left.
				m_currentBridge = m_bridges.peek();
			}

			return 1; // AudioManager.AUDIOFOCUS_REQUEST_GRANTED
		} else {
			MCSLogger.log(TAG, "abandonAudioFocus: focus not found");
		}

		return 0; // AudioManager.AUDIOFOCUS_REQUEST_FAILED
	}

	public WLAudioFocusNotificationBridge getCurrentAudioStreamNotification() {
		return m_currentBridge;
	}

	public int requestAudioFocus(AudioManager.OnAudioFocusChangeListener l,
			int streamType, int durationHint) {
		WLAudioFocusNotificationBridge bridge;
		if (!m_activeBridges.containsKey(l)) {
			// This is the first request for this listener.

			// Create the audio focus bridge.
			bridge = new WLAudioFocusNotificationBridge(m_notification, l,
					streamType, durationHint);
			// The bridge is registered before its dummy stream starts, so the map already holds it
			// if stream creation fails below.
			m_activeBridges.put(l, bridge);

			// Create a dummy stream.
			AudioFormat format = AudioFormat.getDummyFormat();
			// The dummy stream lets the bridge request focus even while the app has no real stream
			// open.
			WLAudioStream dummyStream = WLAudioManager.getInstance()
					.startAudioStream(bridge.getAudioType(), format,
							bridge.getOriginalAudioFocus(),
							bridge.getNotification());

			bridge.setDummyStream(dummyStream);

			if (dummyStream == null) {
				MCSLogger.log(
						TAG,
						"requestAudioFocus: could not create audio focus context!");

				return 0; // AudioManager.AUDIOFOCUS_REQUEST_FAILED;
			}
		} else {
			bridge = m_activeBridges.get(l);
			// Android gain constants are positive, loss constants negative, and 0 means none. A
			// positive value means the last state delivered to the listener was a gain.
			if (bridge.getFocusState() > 0) {
				// The bridge still has focus
				MCSLogger.log(TAG, "requestAudioFocus: still has focus!");
				return 1;// AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
			}

			// Removed here and pushed again below, so a refocused bridge moves to the head instead
			// of appearing twice.
			m_bridges.remove(bridge);
			MCSLogger.log(TAG,
					"requestAudioFocus: duplicate request! refocusing");

			// check if audio manager was changed
			// if so the bridge was used with an older system
			// so reset it and recreate dummy stream since the old one
			// is destroyed
			IWLAudioManager currAudioInterface = WLAudioManager.getInstance()
					.getAudioManagerInterface();
			// m_currentAudioManagerInterface starts as null, so the first refocus with a non-null
			// interface always drops the dummy stream and starts a new one below.
			if (currAudioInterface != null
					&& !currAudioInterface.equals(m_currentAudioManagerInterface)) {
				// reset dummy stream since the last one was destroyed
				bridge.removeDummyStream();
				m_currentAudioManagerInterface = currAudioInterface;
			} else if (currAudioInterface == null) {
				MCSLogger.log(MCSLogger.ELogType.eError, TAG,
						"AudioManager interface is null");
			}

			if (bridge.getDummyStream() == null) {
				MCSLogger
						.log(TAG,
								"requestAudioFocus: dummy stream down! recreating");
				AudioFormat format = AudioFormat.getDummyFormat();
				bridge.setDummyStream(WLAudioManager.getInstance()
						.startAudioStream(bridge.getAudioType(), format,
								bridge.getOriginalAudioFocus(),
								bridge.getNotification()));
			}
		}

		// Runs for both new and repeated requests. The bridge becomes current before focus is
		// requested, whatever the outcome.
		m_bridges.push(bridge);
		m_currentBridge = bridge;

		EAudioFocusState result = bridge.requestAudioFocus();
		MCSLogger.log(TAG, "requestAudioFocus: result " + result);

		// Only gain states count as granted; loss and blocked results give 0.
		switch (result) {
		case AF_Gain_Exclusive:
		case AF_Gain_MayDuck:
		case AF_Gain_TransientExclusive:
		case AF_Gain_TransientMay_Duck:
			return 1;// AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

		default:
			break;
		}

		return 0;// AudioManager.AUDIOFOCUS_REQUEST_FAILED;
	}
	
	public void setCurrentBridge(WLAudioFocusNotificationBridge bridge) {
		m_currentBridge = bridge;
	}

	private final IWLAudioStreamNotification m_notification = new IWLAudioStreamNotification() {

		@Override
		public void onAudioStreamClosed(int audioType,
				WLAudioStream stream,
				int streamId) {

			// Make a copy of the bridges - the list of the bridges may be
			// changed during the callbacks, so the iterator may get an
			// exception.
			LinkedList<WLAudioFocusNotificationBridge> activeBridges = new LinkedList<WLAudioFocusNotificationBridge>(
					m_activeBridges.values());

			Iterator<WLAudioFocusNotificationBridge> iterator = activeBridges
					.iterator();
			while (iterator.hasNext()) {
				WLAudioFocusNotificationBridge bridge = iterator
						.next();
				bridge.onAudioStreamClosed(audioType, stream, streamId);
			}
		}

		@Override
			public void onAudioFocusChanged(WLAudioStream stream, EAudioFocusState focusState) {
			   // Make a copy of the bridges - the list of the bridges may be
			   // changed during the callbacks, so the iterator may get an
			   // exception.
			   LinkedList<WLAudioFocusNotificationBridge> activeBridges = new LinkedList<WLAudioFocusNotificationBridge>(
					m_activeBridges.values());

			   Iterator<WLAudioFocusNotificationBridge> iterator = activeBridges
				.iterator();
			   while (iterator.hasNext()) {
				WLAudioFocusNotificationBridge bridge = iterator.next();
				bridge.onAudioFocusChanged(stream, focusState);
			   }
			}

		@Override
		public void onAudioStreamStarted(int audioType, WLAudioFormat format, WLAudioStream stream ) {
		   
			// Make a copy of the bridges - the list of the bridges may be
			// changed during the callbacks, so the iterator may get an
			// exception.
			LinkedList<WLAudioFocusNotificationBridge> activeBridges = new LinkedList<WLAudioFocusNotificationBridge>(
					m_activeBridges.values());

			Iterator<WLAudioFocusNotificationBridge> iterator = activeBridges
					.iterator();
			while (iterator.hasNext()) {
				WLAudioFocusNotificationBridge bridge = iterator
						.next();
				bridge.onAudioStreamStarted(audioType, format, stream);
			}
		}
	};
}
