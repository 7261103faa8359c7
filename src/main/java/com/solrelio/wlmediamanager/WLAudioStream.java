/*
 * Wraps one remote audio stream: a binder stub bridge receives the service's callbacks and relays
 * them to the app's notification, handing over this wrapper in place of the raw remote stream. The
 * remote handle is attached afterwards through setStreamInterface, so the order is: construct,
 * pass getNotificationBridge to the service, then attach the returned handle. Each stream
 * operation needs that handle; a missing handle or a RemoteException becomes an
 * IllegalStateException.
 */
package com.solrelio.wlmediamanager;

import android.os.RemoteException;

import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.weblink.core.audioconfig.AudioFormat;
import com.solrelio.wlmediamanager.interfaces.IWLAudioStream;
import com.solrelio.wlmediamanager.interfaces.IWLAudioStreamNotificationService;

public class WLAudioStream {
	/**
	 * Non-static inner class so each callback can pass the enclosing WLAudioStream to the app.
	 */
	public class WLAudioStreamNotificationBridge extends IWLAudioStreamNotificationService.Stub {
		/**
		 * Constant false, so the debug logging in the callbacks never runs.
		 */
		private final static boolean _D = false;
		private final static String TAG ="WLAudioStreamNotificationBridge";
		/**
		 * May be null, in which case every callback is dropped after the null check.
		 */
		private final IWLAudioStreamNotification m_appNotification;

		public WLAudioStreamNotificationBridge(IWLAudioStreamNotification appNotification) {
			m_appNotification = appNotification;
		}

		@Override
		public void onAudioStreamStarted(int channelID, WLAudioFormat format, IWLAudioStream stream)
				throws RemoteException {
			if (_D) MCSLogger.log(TAG, "onAudioStreamStarted:"+channelID);
			if (m_appNotification != null) {
				// The remote stream argument is ignored; the app gets the same wrapper object that
				// startAudioStream returned.
				m_appNotification.onAudioStreamStarted(channelID, format, WLAudioStream.this);
			}
		}

		@Override
		public void onAudioStreamClosed(int channelID, IWLAudioStream stream, int reason) {
			if (_D) MCSLogger.log(TAG, "onAudioStreamClosed:"+channelID);
			if (m_appNotification != null) {
				m_appNotification.onAudioStreamClosed(channelID, WLAudioStream.this, reason);
			}
		}

		@Override
		public void onAudioFocusChanged(IWLAudioStream stream, EAudioFocusState newState)
				throws RemoteException {
			// newState.toString() is only evaluated when _D is true, so a null state does not fail
			// here.
			if (_D) MCSLogger.log(TAG, "onAudioFocusChanged:"+newState.toString());
			if (m_appNotification != null) {
				m_appNotification.onAudioFocusChanged(WLAudioStream.this, newState);
			}
		}
	}

	private static final String TAG = "WLAudioStream";
	private final WLAudioStreamNotificationBridge m_bridge;
	private IWLAudioStream          m_streamInterface;

	public WLAudioStream(IWLAudioStreamNotification notification) {
		m_bridge = new WLAudioStreamNotificationBridge(notification);
	}

	/**
	 * Throws IllegalStateException both before a handle is attached and when the remote call
	 * fails.
	 */
	public void pauseStream(boolean paused) throws IllegalStateException {
		if (m_streamInterface != null) {
			try {
				m_streamInterface.pauseStream(paused);
			} catch (RemoteException e) {
				MCSLogger.log(TAG, "pauseStream():", e);
				throw new IllegalStateException("WLAudioStream in an illegal state:"+ e.getMessage());
			}
		} else {
			MCSLogger.log(TAG, "interface to audio stream is null!");
			throw new IllegalStateException("WLAudioStream in an illegal state.");
		}
	}

    public void flush() {
        if (m_streamInterface != null) {
            try {
                m_streamInterface.flush();
            } catch (RemoteException e) {
                MCSLogger.log(TAG, "flush():", e);
                throw new IllegalStateException("WLAudioStream in an illegal state:"+ e.getMessage());
            }
        } else {
            MCSLogger.log(TAG, "interface to audio stream is null!");
            throw new IllegalStateException("WLAudioStream in an illegal state.");
        }
    }

	public void closeStream() throws IllegalStateException {
		if (m_streamInterface != null) {
			try {
				m_streamInterface.closeStream();
			} catch (RemoteException e) {
				MCSLogger.log(TAG, "closeStream():", e);
				throw new IllegalStateException("WLAudioStream in an illegal state:"+ e);
			}
		} else {
			MCSLogger.log(TAG, "interface to audio stream is null!");
			throw new IllegalStateException("WLAudioStream in an illegal state.");
		}
	}

	/**
	 * Same as the three-argument overload with offset 0.
	 */
	public void writeData(byte[] data, int size)
			throws IllegalStateException, IllegalArgumentException, InterruptedException {
		writeData(data, 0, size);
	}

    /**
     * Passes the presentation time along through writeDataWithTime; the other overloads use plain
     * writeData.
     */
    public void writeData(byte[] data, int offset, int size, long presentationTimeUs)
            throws IllegalStateException, IllegalArgumentException, InterruptedException {
        if (m_streamInterface != null) {
            try {
                m_streamInterface.writeDataWithTime(data, offset, size, presentationTimeUs);
            } catch (RemoteException e) {
                MCSLogger.log(TAG, "writeData():", e);
                throw new IllegalStateException("WLAudioStream in an illegal state:"+ e.getMessage());
            } catch (IllegalStateException e) {
                throw e;
            }
        } else {
            MCSLogger.log(TAG, "interface to audio stream is null!");
            throw new IllegalStateException("WLAudioStream in an illegal state.");
        }
    }

	public void writeData(byte[] data, int offset, int size)
			throws IllegalStateException, IllegalArgumentException, InterruptedException {

		if (m_streamInterface != null) {
			try {
				m_streamInterface.writeData(data, offset, size);
			} catch (RemoteException e) {
				MCSLogger.log(TAG, "writeData():", e);
				throw new IllegalStateException("WLAudioStream in an illegal state:"+ e.getMessage());
			} catch (IllegalStateException e) {
				throw e;
			}
		} else {
			MCSLogger.log(TAG, "interface to audio stream is null!");
			throw new IllegalStateException("WLAudioStream in an illegal state.");
		}
	}

	public long getPlaybackPositionUs() throws IllegalStateException {
        long retVal = 0;

        if (m_streamInterface != null) {
            try {
                retVal = m_streamInterface.getPlaybackPositionUs();
                // The service signals a bad state with a negative position, which is turned into
                // an exception here, so callers only ever receive values of zero or more.
                if (retVal < 0)
                    throw new IllegalStateException("WLAudioStream in an illegal state:");
            } catch (RemoteException e) {
                MCSLogger.log(TAG, "getPlaybackPositionUs():", e);
                throw new IllegalStateException("WLAudioStream in an illegal state:"+ e.getMessage());
            }
        } else {
            MCSLogger.log(TAG, "interface to audio stream is null!");
            throw new IllegalStateException("WLAudioStream in an illegal state: no stream");
        }
        return retVal;
	}

	public int getChannelID() throws IllegalStateException {
		int retVal = 0;

		if (m_streamInterface != null) {
			try {
				retVal = m_streamInterface.getChannelID();
			} catch (RemoteException e) {
				MCSLogger.log(TAG, "getChannelID():", e);
				throw new IllegalStateException("WLAudioStream in an illegal state:"+ e.getMessage());
			}
		} else {
			MCSLogger.log(TAG, "interface to audio stream is null!");
			throw new IllegalStateException("WLAudioStream in an illegal state: no stream");
		}
		return retVal;
	}

	public AudioFormat getAudioFormat() throws IllegalStateException {
		AudioFormat retVal = null;

		if (m_streamInterface != null) {
			try {
				retVal = m_streamInterface.getFormat();
			} catch (RemoteException e) {
				MCSLogger.log(TAG, "getAudioFormat():", e);
				throw new IllegalStateException("WLAudioStream in an illegal state:"+ e.getMessage());
			}
		} else {
			MCSLogger.log(TAG, "interface to audio stream is null!");
			throw new IllegalStateException("WLAudioStream in an illegal state.");
		}
		return retVal;
	}

	/**
	 * Null until setStreamInterface has been called.
	 */
	public IWLAudioStream getInterface() {
		return m_streamInterface;
	}

	public void setStreamInterface(IWLAudioStream iface) {
		m_streamInterface = iface;
	}

	/**
	 * The bridge is created in the constructor and is final, so the same stub is returned every
	 * time.
	 */
	public WLAudioStreamNotificationBridge getNotificationBridge() {
		return m_bridge;
	}
}
