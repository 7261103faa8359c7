/*
 * Singleton front end for the speech-recognition service. Once init registers for ServiceHandler
 * notifications, the IWLSRManager binder is stored when the service becomes ready and dropped when
 * it is lost. Each operation forwards to that manager with the current app ID; when no manager is
 * held or a RemoteException occurs, it logs and returns a neutral value (false, -1 or nothing).
 * Listeners are wrapped in WLSpeechNotificationServiceBridge objects kept per listener, so
 * registering again replaces the old bridge and unregistering removes it. The app ID comes from a
 * pluggable provider that defaults to the host app's package ID.
 */
package com.solrelio.weblink.sdk;

import android.os.IBinder;
import android.os.RemoteException;

import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.weblink.utils.AppUtils;
import com.solrelio.weblink.utils.IServiceHandlerNotification;
import com.solrelio.weblink.utils.ServiceHandler;
import com.solrelio.wlsrmanager.interfaces.IWLSRManager;
import com.solrelio.wlsrmanager.interfaces.WLSpeechContext;
import com.solrelio.wlsrmanager.interfaces.WLSpeechGrammar;

import java.util.HashMap;

public class WLSpeechRecognition {
    private static WLSpeechRecognition m_instance;

    /**
     * Null until the service reports ready, and null again after it is lost. Methods copy it into
     * a local first, so a concurrent reset by the notification cannot null it between the check
     * and the call.
     */
    private IWLSRManager m_srManager;
    private boolean m_isEnabled = false;

    /**
     * Default provider, kept so that setAppIDProvider can fall back to it.
     */
    private final IAppIDProvider m_appIDProviderFinal = new IAppIDProvider() {
        @Override
        public String getAppID() {
            return AppUtils.getAppPackageID(WEBLINK.getInstance().getContext());
        }
    };

    private IAppIDProvider m_appIDProvider = m_appIDProviderFinal;

    /**
     * One bridge per listener, keyed by the listener's equals and hashCode.
     */
    private HashMap<IWLSpeechRecognitionListener, WLSpeechNotificationServiceBridge> m_bridges =
        new HashMap<IWLSpeechRecognitionListener, WLSpeechNotificationServiceBridge>();

    public static WLSpeechRecognition getInstance() {
        if (m_instance == null) {
            m_instance = new WLSpeechRecognition();
        }
        return m_instance;
    }
    
    // Only providers from the SDK's own packages are accepted; otherwise the default is used
    public static final void setAppIDProvider(IAppIDProvider provider) {
        
        // Package.toString returns the package name prefixed with "package ", which is why that
        // prefix appears in the check. A provider from package com.solrelio.x passes; one from any
        // other package resets the instance to the default.
        String pkg = provider.getClass().getPackage().toString();
        if(pkg.startsWith("package com.solrelio"))
            getInstance().m_appIDProvider = provider;
        else {
            getInstance().m_appIDProvider = getInstance().m_appIDProviderFinal;
        }
    }

    public boolean activate() {
        IWLSRManager srManager = m_srManager;
        if (srManager == null) {
            return false;
        }

        try {
            // The app ID is read from the provider on every call, so a provider change takes
            // effect on the next call.
            return srManager.activate(getAppID());
        }
        catch (RemoteException e) {
            MCSLogger.printStackTrace(e);
            return false;
        }
    }

    public void addContext(WLSpeechContext context) {

        if (context == null) {
            return;
        }

        IWLSRManager srManager = m_srManager;
        if (srManager == null) {
            return;
        }

        try {
            srManager.addContext(context, getAppID());
        }
        catch (RemoteException e) {
            MCSLogger.printStackTrace(e);
        }
    }

    public int addGrammar(WLSpeechGrammar grammar) {

        IWLSRManager srManager = m_srManager;
        if (grammar == null || srManager == null) {
            // -1 means no grammar was added, whether the argument was null, no service was held or
            // the call failed.
            return -1;
        }

        try {
            return srManager.addGrammar(grammar, getAppID());
        }
        catch (RemoteException e) {
            MCSLogger.printStackTrace(e);
            return -1;
        }
    }

    public void clearContext() {
        IWLSRManager srManager = m_srManager;
        if (srManager == null) {
            return;
        }

        try {
            srManager.clearContext(getAppID());
        }
        catch (RemoteException e) {
            MCSLogger.printStackTrace(e);
        }
    }

    public boolean clearGrammars() {

        IWLSRManager srManager = m_srManager;
        if (srManager == null) {
            return false;
        }

        try {
            srManager.clearGrammar(getAppID());
            // True once clearGrammar returns without a RemoteException.
            return true;
        }
        catch (RemoteException e) {
            MCSLogger.printStackTrace(e);
        }

        return m_isEnabled;
    }

    public boolean deactivate() {

        IWLSRManager srManager = m_srManager;
        if (srManager == null) {
            return false;
        }

        try {
            return srManager.deactivate(getAppID());
        }
        catch (RemoteException e) {
            MCSLogger.printStackTrace(e);
            return false;
        }
    }

    public final String getAppID() {
        return m_appIDProvider.getAppID();
    }

    public void init() {
        // Must run before any operation can succeed, since m_srManager is set only by the
        // notification registered here.
        ServiceHandler.getInstance().registerNotification(m_notification);
    }

    public boolean isActive() {

        IWLSRManager srManager = m_srManager;
        if (srManager == null) {
            return false;
        }

        try {
            return srManager.isActive(getAppID());
        }
        catch (RemoteException e) {
            MCSLogger.printStackTrace(e);
            return false;
        }
    }

    public void registerRecognizedNotifications(IWLSpeechRecognitionListener listener) {

        String appID = getAppID();

        IWLSRManager srManager = m_srManager;
        // A null listener, a null app ID or no service leaves existing registrations as they are.
        if (listener == null || srManager == null || appID == null) {
            return;
        }
        WLSpeechNotificationServiceBridge bridge =
            new WLSpeechNotificationServiceBridge(srManager, appID, listener);
        // The new bridge is registered before the old one for the same listener is unregistered,
        // so the listener keeps receiving results throughout.
        WLSpeechNotificationServiceBridge previous = m_bridges.put(listener, bridge);
        if (previous != null) {
            previous.unregister();
        }
    }

    public void removeContext(WLSpeechContext context) {

        if (context == null) {
            return;
        }

        IWLSRManager srManager = m_srManager;
        if (srManager == null) {
            return;
        }

        try {
            srManager.removeContext(context, getAppID());
        }
        catch (RemoteException e) {
            MCSLogger.printStackTrace(e);
        }
    }

    public void removeGrammar(int grammarID) {

        IWLSRManager srManager = m_srManager;
        if (srManager == null) {
            return;
        }

        try {
            srManager.removeGrammar(grammarID, getAppID());
        }
        catch (RemoteException e) {
            MCSLogger.printStackTrace(e);
        }
    }

    public void unregisterRecognizedNotifications(IWLSpeechRecognitionListener listener) {

        if (listener == null) {
            return;
        }

        WLSpeechNotificationServiceBridge bridge = m_bridges.remove(listener);

        // A listener that was never registered, or was already removed, yields no bridge, and
        // nothing happens.
        if (bridge == null) {
            return;
        }

        bridge.unregister();
    }
    
    public interface IAppIDProvider {
        String getAppID();
    }

    private final IServiceHandlerNotification m_notification =
        new IServiceHandlerNotification() {

            @Override
            public void onWLServiceError(EServiceInterface service) {
            }

            @Override
            public void onWLServiceLost(EServiceInterface service) {
                // Only the speech service matters here. Dropping the manager makes every operation
                // return its neutral value until the service is ready again.
                if (service == EServiceInterface.SPEECH_RECOGNITION) {
                    m_srManager = null;
                }
            }

            @Override
            public void onWLServiceReady(EServiceInterface service) {
                if (service == EServiceInterface.SPEECH_RECOGNITION) {

                    IBinder binder =
                        ServiceHandler.getInstance().getService(EServiceInterface.SPEECH_RECOGNITION);

                    // A null binder leaves m_srManager as it was.
                    if (binder != null) {
                        m_srManager = IWLSRManager.Stub.asInterface(binder);

                    }
                }
            }

        };
}
