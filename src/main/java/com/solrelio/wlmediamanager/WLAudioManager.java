/*
 * Client-side singleton that forwards audio focus, stream creation, playback mode, timing and
 * channel control to a remote audio manager service obtained through ServiceHandler. init records
 * the package name as the app ID and registers a notification; the binder interface is set when
 * the service reports ready and is cleared when it is lost. Each call first checks that the
 * interface is non-null, and on a null interface or a RemoteException it logs and returns a
 * fallback value. Newer calls are gated by getInterfaceRevision: 1 for preroll and mux offset, 2
 * for channel config, observers and channel start/stop.
 */
package com.solrelio.wlmediamanager;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.weblink.core.audioconfig.AudioFormat;
import com.solrelio.weblink.core.audioconfig.EAudioOutputType;
import com.solrelio.weblink.utils.IServiceHandlerNotification;
import com.solrelio.weblink.utils.ServiceHandler;
import com.solrelio.wlmediamanager.interfaces.IWLAudioManager;
import com.solrelio.wlmediamanager.interfaces.IWLAudioStream;

import java.util.HashMap;
import java.util.Map;

public class WLAudioManager {
    /**
     * Created eagerly at class load, and the constructor is private, so getInstance is the only
     * way to reach it.
     */
    private static final WLAudioManager instance = new WLAudioManager();

    private WLAudioManager() {
    }

    ;

    public static WLAudioManager getInstance() {
        return instance;
    }

    private static final String TAG = "WLAudioManager";

    /**
     * Set once inside the synchronized init, so repeated init calls only log.
     */
    private boolean m_initialized = false;
    private String m_appID = "";

    /**
     * Binder proxy to the remote audio manager, and null whenever the service is not connected,
     * which sends every method to its fallback path.
     */
    private IWLAudioManager m_wlAudioManager;
    /**
     * Keyed by observer.toString(), so unregister can find the same stub that was handed to the
     * service; registering an observer with the same string again replaces the stored stub.
     */
    private Map<String, com.solrelio.wlmediamanager.interfaces.IChannelConfigObserver> m_observersMap = new HashMap<>();

    /**
     * Must run before the service can be picked up, because the service-ready callback that fills
     * m_wlAudioManager is registered here.
     */
    public synchronized void init(Context context) {
        if (!m_initialized) {
            // The application context's package name becomes the app ID sent with focus and stream
            // requests.
            m_appID = context.getApplicationContext().getPackageName();
            m_initialized = true;

            ServiceHandler.getInstance().registerNotification(new IServiceHandlerNotification() {


                @Override
                public void onWLServiceReady(IServiceHandlerNotification.EServiceInterface serviceInterface) {
                    // Notifications for other service interfaces are ignored.
                    if (serviceInterface == EServiceInterface.AUDIO_MANAGER) {
                        IBinder service = ServiceHandler.getInstance().getService(EServiceInterface.AUDIO_MANAGER);
                        // If getService returns null, m_wlAudioManager keeps its previous value.
                        if(service!=null) {
                            m_wlAudioManager = IWLAudioManager.Stub.asInterface(service);
                            MCSLogger.log(TAG, "ServiceConnection to WLAudioManager connected!");
                        }
                    }
                }

                @Override
                public void onWLServiceLost(IServiceHandlerNotification.EServiceInterface serviceInterface) {
                    if (serviceInterface == EServiceInterface.AUDIO_MANAGER) {
                        MCSLogger.log(TAG, "ServiceConnection to WLAudioManager disconnected!");
                        // Clearing the proxy makes isAudioConnected false and routes later calls
                        // to their fallbacks until the service is ready again.
                        m_wlAudioManager = null;
                    }
                }

                // Errors leave the current proxy unchanged.
                @Override
                public void onWLServiceError(IServiceHandlerNotification.EServiceInterface serviceInterface) {

                }
            });
        } else {
            MCSLogger.log(TAG, "already initialized!");
        }
    }

    public boolean isAudioConnected()
    {
        return m_wlAudioManager != null;
    }

    /**
     * A null stream throws before any remote call; when the service is not connected or the call
     * fails, AF_Blocked_Permission is returned.
     */
    public EAudioFocusState requestAudioFocus(WLAudioStream stream) throws IllegalArgumentException {
        String appId = m_appID;
        EAudioFocusState retVal = EAudioFocusState.AF_Blocked_Permission;

        if (stream == null)
            throw new IllegalArgumentException("requesting focus for null stream");

        if (m_wlAudioManager != null) {
            try {
                retVal = m_wlAudioManager.requestAudioFocus(appId, stream.getInterface());
            } catch (RemoteException e) {
                MCSLogger.log(TAG, "requestAudioFocus:" + e.getLocalizedMessage());
                MCSLogger.printStackTrace(TAG, e);
            }
        } else {
            MCSLogger.log(TAG, "interface to WLAudioManager is null!");
        }
        return retVal;
    }

    public void abandonAudioFocus(WLAudioStream stream) throws IllegalArgumentException {
        String appId = m_appID;

        if (stream == null)
            throw new IllegalArgumentException("requesting focus for null stream");

        if (m_wlAudioManager != null) {
            try {
                m_wlAudioManager.abandonAudioFocus(appId, stream.getInterface());
            } catch (RemoteException e) {
                MCSLogger.log(TAG, "abandonAudioFocus:" + e.getLocalizedMessage());
                MCSLogger.printStackTrace(TAG, e);
            }
        } else {
            MCSLogger.log(TAG, "interface to WLAudioManager is null!");
        }
    }

    /**
     * A null focus throws NullPointerException from the switch; the five loss and blocked states
     * throw IllegalArgumentException, and any other state goes on to the remote call.
     */
    public WLAudioStream startAudioStream(int channelID, AudioFormat format, EAudioFocusState focus, IWLAudioStreamNotification notification) throws IllegalArgumentException {
        String appId = m_appID;
        WLAudioStream retVal = null;

        switch (focus) {
            case AF_Loss:
            case AF_Loss_MayDuck:
            case AF_Loss_Transient:
            case AF_Loss_TransientCanDuck:
            case AF_Blocked_Permission:
                throw new IllegalArgumentException("Cannot request audio stream with loss focus.");
        }

        if (m_wlAudioManager != null) {
            try {
                // create audio stream and pass our notification object in
                WLAudioStream bridge = new WLAudioStream(notification);
                IWLAudioStream interfaceLESS = m_wlAudioManager.startAudioStream(appId, channelID, new WLAudioFormat(format), focus, bridge.getNotificationBridge());
                // A null handle from the service makes this method return null, and the wrapper is
                // dropped.
                if (interfaceLESS != null) {
                    MCSLogger.log(TAG, "startAudioStream: created WLAudioStream");
                    // Attaching the handle is what lets the wrapper's stream operations work;
                    // without it they throw IllegalStateException.
                    bridge.setStreamInterface(interfaceLESS);
                    retVal = bridge;
                }
            } catch (RemoteException e) {
                MCSLogger.log(TAG, "startAudioStream:" + e.getLocalizedMessage());
                MCSLogger.printStackTrace(TAG, e);
            }
        } else {
            MCSLogger.log(TAG, "interface to WLAudioManager is null!");
        }
        return retVal;
    }

    /**
     * AOT_None is returned when not connected, when the call fails, or when the service returns a
     * null wrapper.
     */
    public EAudioOutputType getAudioPlaybackMode() {
        EAudioOutputType retVal = EAudioOutputType.AOT_None;


        if (m_wlAudioManager != null) {
            try {
                EAudioOutputTypeWrapper type = m_wlAudioManager.getAudioPlaybackMode();
                if (type != null) {
                    retVal = type.getAudioOutputType();
                }
            } catch (RemoteException e) {
                MCSLogger.log(TAG, "getAudioPlaybackMode:" + e.getLocalizedMessage());
                MCSLogger.printStackTrace(TAG, e);
            }
        } else {
            MCSLogger.log(TAG, "interface to WLAudioManager is null!");
        }
        return retVal;
    }

    /**
     * May be null when the service is not connected.
     */
    public IWLAudioManager getAudioManagerInterface() {
        return m_wlAudioManager;
    }

    /**
     * Falls back to 200 when not connected, when the interface revision is below 1, or when either
     * remote call throws.
     */
    public int getPreroll() {
        int retVal = 200;

        try {
            // The revision check is itself a remote call, so its RemoteException is caught by the
            // same handler.
            if (m_wlAudioManager != null && m_wlAudioManager.getInterfaceRevision() >= 1) {
                retVal = m_wlAudioManager.getPreroll();
            }
        } catch (RemoteException e) {
            MCSLogger.log(MCSLogger.eError, TAG, "getPreroll() RemoteException", e);
        }

        return retVal;
    }

    /**
     * Falls back to 0 under the same conditions as getPreroll.
     */
    public int getMuxOffset() {
        int retVal = 0;

        try {
            if (m_wlAudioManager != null && m_wlAudioManager.getInterfaceRevision() >= 1) {
                retVal = m_wlAudioManager.getMuxOffset();
            }
        } catch (RemoteException e) {
            MCSLogger.log(MCSLogger.eError, TAG, "getMuxOffset() RemoteException", e);
        }

        return retVal;
    }

    /**
     * Without a connected revision-2 service, a default-constructed config is returned instead of
     * null.
     */
    public WLAudioChannelConfig getChannelConfig() {
        try {
            if (m_wlAudioManager != null && m_wlAudioManager.getInterfaceRevision() >= 2) {
                return m_wlAudioManager.getChannelConfig();
            }
        } catch (RemoteException e) {
            MCSLogger.log(MCSLogger.ELogType.eWarning, TAG, "getChannelConfig: Failed to get config! Audio Manager not bound!");
        }

        // default
        return new WLAudioChannelConfig();
    }

    /**
     * Wraps the app observer in a binder stub that forwards each configuration; with no connection
     * or a revision below 2 nothing is stored or registered.
     */
    public void registerChannelConfigObserver(final IChannelConfigObserver observer) {
        if (observer != null) {
            try {
                if (m_wlAudioManager != null && m_wlAudioManager.getInterfaceRevision() >= 2) {

                    com.solrelio.wlmediamanager.interfaces.IChannelConfigObserver.Stub observerStub = new com.solrelio.wlmediamanager.interfaces.IChannelConfigObserver.Stub() {
                        @Override
                        public void onChannelConfigurationReceived(WLAudioChannelConfig config) throws RemoteException {
                            observer.onChannelConfigurationReceived(config);
                        }
                    };

                    // The stub is stored before the remote register, so it stays in the map even
                    // if that call throws.
                    m_observersMap.put(observer.toString(), observerStub);
                    m_wlAudioManager.registerChannelConfigObserver(observerStub);
                }
            } catch (RemoteException e) {
                MCSLogger.log(MCSLogger.eWarning, TAG, "registerChannelConfigObserver: Failed to register observer!", e);
            }
        }
    }

    public void unregisterChannelConfigObserver(IChannelConfigObserver observer) {
        if (observer != null) {
            try {
                if (m_wlAudioManager != null && m_wlAudioManager.getInterfaceRevision() >= 2) {
                    // The map entry is removed only when the service is connected at revision 2 or
                    // more; otherwise it stays.
                    com.solrelio.wlmediamanager.interfaces.IChannelConfigObserver observerStub = m_observersMap.remove(observer.toString());
                    if (observerStub != null) {
                        m_wlAudioManager.unregisterChannelConfigObserver(observerStub);
                    }
                }
            } catch (RemoteException e) {
                MCSLogger.log(MCSLogger.eWarning, TAG, "unregisterChannelConfigObserver: Failed to unregister observer!", e);
            }
        }
    }

    /**
     * Returns false when not connected, when the revision is below 2, or when the call fails.
     */
    public boolean isAudiChannelStarted(int channelID) {
        try {
            if (m_wlAudioManager != null && m_wlAudioManager.getInterfaceRevision() >= 2) {
                return m_wlAudioManager.isAudiChannelStarted(channelID);
            }
        } catch (RemoteException e) {
            MCSLogger.log(MCSLogger.eWarning, TAG, "startAudioChannel: Failed to start audio channel!");
        }

        return false;
    }

    /**
     * Returns false under the same conditions as isAudiChannelStarted, or whatever the service
     * reports.
     */
    public boolean startAudioChannel(int channelID) {
        try {
            if (m_wlAudioManager != null && m_wlAudioManager.getInterfaceRevision() >= 2) {
                return m_wlAudioManager.startAudioChannel(channelID);
            }
        } catch (RemoteException e) {
            MCSLogger.log(MCSLogger.eWarning, TAG, "startAudioChannel: Failed to start audio channel!");
        }

        return false;
    }

    /**
     * Returns false when not connected, when the revision is below 2, or when the call fails.
     */
    public boolean stopAudioChannel(int channelID) {
        try {
            if (m_wlAudioManager != null && m_wlAudioManager.getInterfaceRevision() >= 2) {
                return m_wlAudioManager.stopAudioChannel(channelID);
            }
        } catch (RemoteException e) {
            MCSLogger.log(MCSLogger.eWarning, TAG, "stopAudioChannel: Failed to start audio channel!");
        }

        return false;
    }
}
