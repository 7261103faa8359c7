package com.solrelio.weblink.sdk;

import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solrelio.mcs.connectionmanager.ConnectionManager;
import com.solrelio.mcs.connectionmanager.ConnectionScenario;
import com.solrelio.mcs.socket.android.AndroidSocketConnectionMethod;
import com.solrelio.weblink.core.WLConnectionManager;
import com.solrelio.weblink.core.WLScenarioConnection;
import com.solrelio.weblink.core.commandhandling.Command;
import com.solrelio.weblink.core.commandhandling.HideKeyboardCommand;
import com.solrelio.weblink.core.commandhandling.WaitIndicatorCommand;
import com.solrelio.weblink.sdk.driverdistraction.DriverDistractionManager;
import com.solrelio.weblink.utils.AppUtils;
import com.solrelio.weblink.utils.IServiceHandlerNotification;
import com.solrelio.weblink.utils.ServiceHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Entry of the WebLink client SDK. The app initialises it with its UI mode (1 = mirror, 2 = presentation,
 * 3 = off-screen), registers a connection listener and starts it. Starting it hands on to the ServiceHandler, which
 * announces the app to the WebLink host service and binds the host's interfaces once the host reports a connected
 * head unit, and opens the SDK's own WebLink session for a head unit that connects to the phone directly. While the
 * host's public service is bound or that session stands, a client (head unit) is connected and projection is active;
 * commands travel over the session.
 */
public class WEBLINK implements IServiceHandlerNotification {

    /**
     * Told when a WebLink client (head unit) connects or disconnects; called on the main thread.
     */
    public interface IConnectionListener {
        void onClientConnected();

        void onClientDisconnected();
    }

    /**
     * Handles a command from the client; true when it was handled (later handlers don't get it).
     */
    public interface ICommandHandler {
        boolean onCommand(Command command);
    }

    /**
     * Draws a view that the mirror can't capture by drawing the window (surface, texture or not-drawable views).
     */
    public interface IViewHandler {
        void attach();

        void detach();

        void draw(Canvas canvas, float x, float y, int width, int height, float scaleX, float scaleY);

        void destroy();
    }

    /**
     * System property: the TCP port on which WEBLINK waits for a head unit that connects to the phone directly
     * (default 0: any free port).
     */
    public static final String LISTEN_PORT_PROPERTY = "weblink.listen.port";

    private static final WEBLINK s_instance = new WEBLINK();

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final List<IConnectionListener> m_connectionListeners = new ArrayList<IConnectionListener>();
    private final List<ICommandHandler> m_commandHandlers = new ArrayList<ICommandHandler>();
    private final Set<Integer> m_registeredCommands = new HashSet<Integer>();
    private Context m_context;
    private int m_uiMode;
    private boolean m_isInitialized;
    private boolean m_isStarted;
    private boolean m_isConnected;
    private boolean m_isHostConnected;
    private boolean m_isClientSessionConnected;
    private ConnectionManager m_connectionManager;
    private WLConnectionManager m_wlConnectionManager;
    private final com.solrelio.weblink.core.commandhandling.ICommandHandler m_sessionCommandHandler =
            new com.solrelio.weblink.core.commandhandling.ICommandHandler() {
                @Override
                public boolean handleCommand(final Command command) {
                    m_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchCommand(command);
                        }
                    });
                    return true;
                }
            };
    private WLAppLifecycleTracker m_lifecycleTracker;
    private long m_videoTimestampUs = -1;
    private long m_videoMarkedAtUs;

    private WEBLINK() {
    }

    public static WEBLINK getInstance() {
        return s_instance;
    }

    public static WEBLINK getInstanceInternal() {
        return s_instance;
    }

    /**
     * @param context a context of the app (its application context is kept)
     * @param uiMode  1 = mirror, 2 = presentation, 3 = off-screen
     */
    public synchronized void init(Context context, int uiMode) {
        if (m_isInitialized) {
            return;
        }
        m_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        m_uiMode = uiMode;
        if (m_context instanceof Application) {
            m_lifecycleTracker = new WLAppLifecycleTracker();
            ((Application) m_context).registerActivityLifecycleCallbacks(m_lifecycleTracker);
        }
        if (uiMode == 3) {
            // the off-screen windows take the size of the phone's screen in landscape, scaled to its density
            DisplayMetrics metrics = m_context.getResources().getDisplayMetrics();
            WLOffscreenMode.getInstance().init(WLOffscreenMode.ResolutionMode.RM_DEFAULT,
                    Math.max(metrics.widthPixels, metrics.heightPixels), Math.min(metrics.widthPixels, metrics.heightPixels),
                    m_context, metrics, metrics.densityDpi, metrics.densityDpi);
        }
        DriverDistractionManager.getInstance().init();
        m_isInitialized = true;
    }

    public boolean isInitialized() {
        return m_isInitialized;
    }

    public synchronized void start() {
        if (!m_isInitialized) {
            throw new IllegalStateException("WEBLINK must be initialised before it is started!");
        }
        if (m_isStarted) {
            return;
        }
        m_isStarted = true;
        ServiceHandler.getInstance().registerNotification(this);
        ServiceHandler.getInstance().init(m_context, null, "");
        startClientSession();
    }

    /**
     * The WebLink session with a head unit that connects to the phone directly (TCP): the connection manager listens
     * for it, and the protocol layer carries the commands both ways.
     */
    private void startClientSession() {
        m_connectionManager = new ConnectionManager();
        m_connectionManager.registerConnectionMethod(new AndroidSocketConnectionMethod(Integer.getInteger(LISTEN_PORT_PROPERTY, 0)));
        ConnectionScenario scenario = new ConnectionScenario(1, "weblink", m_connectionManager);
        scenario.addNextStepConnectionMethod(AndroidSocketConnectionMethod.ID);
        m_connectionManager.addScenario(scenario);
        m_wlConnectionManager = new WLConnectionManager(m_connectionManager, 64, false);
        m_wlConnectionManager.addScenarioConnection(
                new WLScenarioConnection(scenario, AndroidSocketConnectionMethod.ID, AndroidSocketConnectionMethod.ID));
        m_wlConnectionManager.setStateChangeDelegate(new WLConnectionManager.ConnectionStateChangedDelegate() {
            @Override
            public void onConnectionStateChanged(WLConnectionManager connectionManager) {
                m_isClientSessionConnected = connectionManager.isConnected();
                updateConnected();
            }
        });
        synchronized (m_commandHandlers) {
            for (int commandID : m_registeredCommands) {
                m_wlConnectionManager.registerHandler((short) commandID, m_sessionCommandHandler);
            }
        }
        m_connectionManager.start();
    }

    /**
     * Ends what init and start began: the host's interfaces are unbound, a connected client is disconnected and the
     * SDK has to be initialised again before it is started again.
     */
    public synchronized void stop() {
        if (m_isStarted) {
            m_isStarted = false;
            ServiceHandler.getInstance().unregisterNotification(this);
            ServiceHandler.getInstance().terminate();
            m_connectionManager.terminate();
            m_wlConnectionManager.terminate();
            m_wlConnectionManager = null;
            m_isHostConnected = false;
            m_isClientSessionConnected = false;
            setConnected(false);
        }
        if (m_lifecycleTracker != null) {
            ((Application) m_context).unregisterActivityLifecycleCallbacks(m_lifecycleTracker);
            m_lifecycleTracker = null;
        }
        m_isInitialized = false;
    }

    public boolean isConnectedToClient() {
        return m_isConnected;
    }

    public boolean isProjectionActive() {
        return m_isConnected;
    }

    public int getUiMode() {
        return m_uiMode;
    }

    public Context getContext() {
        return m_context;
    }

    WLAppLifecycleTracker getLifecycleTracker() {
        return m_lifecycleTracker;
    }

    public Handler getHandler() {
        return m_handler;
    }

    public void registerConnectionListener(IConnectionListener listener) {
        synchronized (m_connectionListeners) {
            if (listener != null && !m_connectionListeners.contains(listener)) {
                m_connectionListeners.add(listener);
            }
        }
    }

    public void unregisterConnectionListener(IConnectionListener listener) {
        synchronized (m_connectionListeners) {
            m_connectionListeners.remove(listener);
        }
    }

    public void registerCommandHandler(ICommandHandler handler) {
        synchronized (m_commandHandlers) {
            if (handler != null && !m_commandHandlers.contains(handler)) {
                m_commandHandlers.add(handler);
            }
        }
    }

    public void unregisterCommandHandler(ICommandHandler handler) {
        synchronized (m_commandHandlers) {
            m_commandHandlers.remove(handler);
        }
    }

    /**
     * Commands with this ID that the client sends go to the registered command handlers.
     */
    public void registerForCommand(int commandID) {
        WLConnectionManager session;
        synchronized (m_commandHandlers) {
            m_registeredCommands.add(commandID);
            session = m_wlConnectionManager;
        }
        if (session != null) {
            session.registerHandler((short) commandID, m_sessionCommandHandler);
        }
    }

    /**
     * Gives a command received from the client to the command handlers, if its ID was registered for.
     */
    boolean dispatchCommand(Command command) {
        List<ICommandHandler> handlers;
        synchronized (m_commandHandlers) {
            if (!m_registeredCommands.contains((int) command.getCommandID())) {
                return false;
            }
            handlers = new ArrayList<ICommandHandler>(m_commandHandlers);
        }
        for (ICommandHandler handler : handlers) {
            if (handler.onCommand(command)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a command to the connected client; false when none is connected.
     */
    public boolean sendCommand(Command command) {
        WLConnectionManager session = m_wlConnectionManager;
        return session != null && m_isClientSessionConnected && session.sendCommand(command);
    }

    /**
     * True when text is typed on the phone's own keyboard (the client has no keyboard of its own).
     */
    public boolean isServerSideKeyboard() {
        return true;
    }

    /**
     * Shows the phone's keyboard for the editor (server-side keyboard).
     */
    public void showKeyboard(EditText editor, boolean forced) {
        WLMirrorMode.getInstance().setEditTextField(editor);
        editor.requestFocus();
        InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editor, forced ? InputMethodManager.SHOW_FORCED : 0);
        }
    }

    /**
     * Hides the keyboard: the phone's, for the field being edited, and the client's.
     */
    public void hideKeyboard() {
        EditText editor = WLMirrorMode.getInstance().getEditTextField();
        WLMirrorMode.getInstance().setEditTextField(null);
        if (editor != null && m_context != null) {
            InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
            }
        }
        if (m_isConnected) {
            sendCommand(new HideKeyboardCommand());
        }
    }

    public void showWaitIndicator() {
        sendCommand(new WaitIndicatorCommand(true));
    }

    public void hideWaitIndicator() {
        sendCommand(new WaitIndicatorCommand(false));
    }

    /**
     * Brings the WebLink host app (the head unit's home screen) to the front.
     */
    public boolean activateHomeApp() {
        String hostApp = ServiceHandler.getInstance().getActiveServiceName();
        return hostApp != null && !hostApp.isEmpty() && AppUtils.activateApp(hostApp, m_context, true);
    }

    /**
     * Called when an activity of the app comes to the front. This SDK encodes no frames of its own, so it holds no
     * memory-pressure state to reset.
     */
    public void resetMemoryLevel() {
    }

    /**
     * Asks the host to make this app the active one on the head unit.
     */
    public void requestActivation() {
        if (m_isConnected) {
            android.content.Intent intent = new android.content.Intent("com.solrelio.weblinkconstant.NAME_APP_ACTIVATED");
            intent.putExtra("com.solrelio.weblinkconstant.EXTRA_CALLEE_NAME", m_context.getPackageName());
            m_context.sendBroadcast(intent);
        }
    }

    /**
     * Marks the presentation time of the video frame being drawn, against the time it was marked.
     */
    public void markVideoTimestamp(long timestampUs) {
        m_videoTimestampUs = timestampUs;
        m_videoMarkedAtUs = SystemClock.elapsedRealtimeNanos() / 1000;
    }

    /**
     * The presentation time of the video now: the last marked timestamp plus the time since it was marked, or -1.
     */
    public long getVideoPresentationTimeUs() {
        if (m_videoTimestampUs < 0) {
            return -1;
        }
        return m_videoTimestampUs + SystemClock.elapsedRealtimeNanos() / 1000 - m_videoMarkedAtUs;
    }

    @Override
    public void onWLServiceReady(EServiceInterface interfaceId) {
        if (interfaceId == EServiceInterface.SERVICE_PUBLIC) {
            m_isHostConnected = true;
            updateConnected();
        }
    }

    @Override
    public void onWLServiceError(EServiceInterface interfaceId) {
    }

    @Override
    public void onWLServiceLost(EServiceInterface interfaceId) {
        if (interfaceId == EServiceInterface.SERVICE_PUBLIC) {
            m_isHostConnected = false;
            updateConnected();
        }
    }

    /**
     * A client is connected while the host service is bound or a head unit holds a direct session.
     */
    private synchronized void updateConnected() {
        setConnected(m_isHostConnected || m_isClientSessionConnected);
    }

    private void setConnected(final boolean connected) {
        synchronized (this) {
            if (m_isConnected == connected) {
                return;
            }
            m_isConnected = connected;
        }
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                if (m_lifecycleTracker != null) {
                    if (connected) {
                        m_lifecycleTracker.onProjectionStarted(m_uiMode);
                    } else {
                        m_lifecycleTracker.onProjectionStopped(m_uiMode);
                    }
                }
                List<IConnectionListener> listeners;
                synchronized (m_connectionListeners) {
                    listeners = new ArrayList<IConnectionListener>(m_connectionListeners);
                }
                for (IConnectionListener listener : listeners) {
                    if (connected) {
                        listener.onClientConnected();
                    } else {
                        listener.onClientDisconnected();
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            m_handler.post(notify);
        }
    }
}
