/*
 * Adapts a caller's IWLSpeechRecognitionListener to the binder stub that the IWLSRManager service
 * calls back, passing free-speech text and recognized intents through unchanged. The constructor
 * registers the stub with the service for the given app ID, and unregister removes it again with
 * the same stub and app ID.
 */
package com.solrelio.weblink.sdk;

import android.os.RemoteException;

import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.srmanager.grammar.SpeechIntent;
import com.solrelio.wlsrmanager.interfaces.IWLSRManager;
import com.solrelio.wlsrmanager.interfaces.IWLSpeechRecognitionListenerService;

import java.util.Objects;

class WLSpeechNotificationServiceBridge {
    private IWLSRManager m_srmanager;
    private String m_appID;
    private IWLSpeechRecognitionListenerService.Stub m_serviceListener;

    public WLSpeechNotificationServiceBridge(IWLSRManager srmanager, String appID, final IWLSpeechRecognitionListener listener) {

        m_srmanager = srmanager;
        m_appID = appID;

        // A null argument throws NullPointerException here, before any stub is created or
        // registration is attempted.
        Objects.requireNonNull(srmanager, "SRManager cannot be null");
        Objects.requireNonNull(appID, "AppID cannot be null");

        m_serviceListener = new IWLSpeechRecognitionListenerService.Stub() {
            @Override
            public void OnFreeSpeechRecognized(String pRawText)
                throws RemoteException {
                listener.OnFreeSpeechRecognized(pRawText);
            }

            @Override
            public void onIntentRecognized(SpeechIntent pIntent, double pConfidence)
                throws RemoteException {
                listener.onIntentRecognized(pIntent, pConfidence);
            }
        };

        // A RemoteException is only logged, so the object can exist without being registered;
        // unregister still asks the service to remove the stub in that case.
        try {
            m_srmanager.registerRecognizedNotification(m_serviceListener, appID);
        }
        catch (RemoteException e) {
            MCSLogger.printStackTrace(e);
        }
    }

    public void unregister() {
        if (m_serviceListener != null && m_srmanager != null) {
            try {
                m_srmanager.unregisterRecognizedNotification(m_serviceListener, m_appID);
                // The stub is cleared only after a successful call, so a failed unregister can be
                // retried, while a second call after success does nothing.
                m_serviceListener = null;
            }
            catch (RemoteException e1) {
                MCSLogger.printStackTrace(e1);
            }
        }
    }
}
