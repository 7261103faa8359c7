/*
 * Robolectric tests of an app router service subclass whose transport is a socket server on
 * loopback. The first test binds it, registers a client callback and an app named "nav" with a
 * request handler, then sends a real HTTP request and checks that the handler's answer comes back
 * and that a fresh router still finds the app. The second test checks that creating the service
 * twice does not duplicate a log line. The third drives MCSDataLayer_Android through a proxied
 * data layer and checks that a live stream listener is still reached after dead ones fail. The
 * static port is written by the test before the service is created and read inside
 * initCommunicationStack.
 */
package sdk1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.RemoteException;

import com.solrelio.mcs.approuter.android.AppID_Android;
import com.solrelio.mcs.approuter.android.AppMessage_Android;
import com.solrelio.mcs.approuter.android.AppRouterService_Base;
import com.solrelio.mcs.approuter.android.AppRouter_HTTP_Android;
import com.solrelio.mcs.approuter.android.IAppRouterClient_Android;
import com.solrelio.mcs.approuter.android.IAppRouter_Android;
import com.solrelio.mcs.approuter.android.IAppServer_Android;
import com.solrelio.mcs.approuter.android.IMCSDataLayerNotification_Android;
import com.solrelio.mcs.approuter.android.MCSDataLayer_Android;
import com.solrelio.mcs.approuter.android.StartupConfig_Android;
import com.solrelio.mcs.common.IMCSDataLayer;
import com.solrelio.mcs.common.IMCSDataLayerNotification;
import com.solrelio.mcs.gateway.GatewayLayerBase;
import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.mcs.http.android.HttpLayer;
import com.solrelio.mcs.socketserver.SocketServerLayer;
import com.solrelio.mcs.tcpip.TCPIPAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The app router service: apps register over its binder and serve HTTP requests routed by app name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppRouterServiceTest {
    /**
     * Port 0 here. The listening port is the one given to server.start.
     */
    private static final TCPIPAddress LOOPBACK = new TCPIPAddress(InetAddress.getLoopbackAddress(), 0);
    /**
     * Written by the test before creating the service, and read when the service starts its socket
     * server.
     */
    static int port;

    /** The service as an app would subclass it: HTTP on loopback as the transport. */
    public static class RouterService extends AppRouterService_Base {
        @Override
        public boolean initCommunicationStack() {
            try {
                SocketServerLayer server = new SocketServerLayer(LOOPBACK);
                // The router speaks HTTP over the same socket server that becomes the transport
                // layer. These m_ fields are the base class's state.
                m_router = new AppRouter_HTTP_Android(new HttpLayer(LOOPBACK, server), this);
                m_transportLayer = server;
                m_gateway = new GatewayLayerBase() { };
                // Returns whether the server started. Any exception during setup turns into false.
                return server.start(port, -1);
            } catch (Exception e) {
                return false;
            }
        }
    }

    @Test
    public void registeredAppServesRequestsAndStaysRegistered() throws Exception {
        // Finds a free port by opening and closing a socket on port 0, and hands it to the service
        // through the static field.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        ServiceController<RouterService> controller = Robolectric.buildService(RouterService.class).create();
        // The binder from onBind is wrapped into the router interface the test calls.
        IAppRouter_Android router = IAppRouter_Android.Stub.asInterface(controller.get().onBind(new Intent()));
        List<String> notes = new ArrayList<>();
        // Collects the text of every notification the router sends to this client.
        router.registerClient(new IAppRouterClient_Android.Stub() {
            public void notify(int what, int a1, int a2, String text, Bundle extras) { notes.add(text); }
        });

        AppID_Android id = router.registerApp("nav", new StartupConfig_Android("com.example.NavServer", "com.example.START_NAV"));
        router.appServerStarted(id, new IAppServer_Android.Stub() {
            public String getAppName() { return "nav"; }
            public int getAppState() { return 1; }
            public AppMessage_Android onNewRequest(AppMessage_Android req) {
                // Echoes the request with a 200 and the request's own connection id, which ties
                // the answer to the HTTP connection it came from.
                return new AppMessage_Android("OK", "text/plain", ("route " + req.m_message).getBytes(), 200, req.m_connectionID);
            }
            public void startApp(AppID_Android appID) { }
            public void stopApp() { }
        });
        assertEquals(id.m_appID, router.findAppByName("nav").m_appID);

        // The first path segment names the app. The response "route /nav/route?to=home" shows the
        // handler gets the path with its query.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/nav/route?to=home").openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals("route /nav/route?to=home", new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));

        // Client notifications are delivered through the main looper, so it is idled before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notes.toString(), notes.stream().anyMatch(n -> n.contains("nav App Server Started")));

        // the descriptors are stored: a new router instance knows the app
        AppRouter_HTTP_Android reloaded = new AppRouter_HTTP_Android(new HttpLayer(LOOPBACK, new SocketServerLayer(LOOPBACK)), controller.get());
        // Built without starting its socket server, and still finds "nav" by name.
        assertEquals("nav", reloaded.findAppByName("nav").m_appName);
        ((SocketServerLayer) controller.get().m_transportLayer).stop();
        controller.destroy();
    }

    @Test
    public void recreatedServiceLogsEachLineOnce() {
        // Each service is created and its socket server stopped, and the first is destroyed before
        // the second is made.
        ServiceController<RouterService> first = Robolectric.buildService(RouterService.class).create();
        ((SocketServerLayer) first.get().m_transportLayer).stop();
        first.destroy();
        ServiceController<RouterService> second = Robolectric.buildService(RouterService.class).create();
        ((SocketServerLayer) second.get().m_transportLayer).stop();
        MCSLogger.log("Router", "logged once");
        second.destroy();
        // Exactly one "Router" entry means the second service's lifetime logs the line once, not
        // once per service created.
        assertEquals(1, ShadowLog.getLogsForTag("Router").size());
    }

    /** A stream listener of a client; a dead one answers as a binder of a gone process does. */
    static class StreamListener extends IMCSDataLayerNotification_Android.Stub {
        /**
         * When true, every data callback throws DeadObjectException before counting.
         */
        final boolean dead;
        int received;
        StreamListener(boolean dead) { this.dead = dead; }
        public void onConnectionEstablished() { }
        public void onDataReceived() throws RemoteException { if (dead) throw new DeadObjectException(); received++; }
        public void onConnectionClosed() { }
    }

    @Test
    public void streamListenersOfDeadClientsFreeTheirSlots() throws Exception {
        // Holds the notification object that MCSDataLayer_Android registers on the underlying
        // layer. The proxy returns null for every other method.
        IMCSDataLayerNotification[] relay = new IMCSDataLayerNotification[1];
        IMCSDataLayer layer = (IMCSDataLayer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IMCSDataLayer.class },
                (p, m, a) -> m.getName().equals("registerNotification") ? relay[0] = (IMCSDataLayerNotification) a[0] : null);
        MCSDataLayer_Android stream = new MCSDataLayer_Android();
        stream.setDataLayer(layer);
        // Five dead listeners, and the relay's first delivery reaches listeners that all throw.
        for (int i = 0; i < 5; i++) stream.registerNotification(new StreamListener(true));
        relay[0].onDataReceived(layer);

        StreamListener live = new StreamListener(false);
        stream.registerNotification(live);
        relay[0].onDataReceived(layer);
        // The live listener, registered after the five dead ones, must count exactly one delivery
        // from the second relay.
        assertEquals(1, live.received);
    }
}
