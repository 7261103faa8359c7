/*
 * Starts the stack's HttpServer on loopback and queries it with HttpURLConnection, then runs an
 * HttpMultiPointProxy in front of it. startServer registers one handler for "/hello" and returns
 * the listening port, which both tests use. The proxy test plugs in a resolver that maps the host
 * "carapp" to that port and answers asynchronously, as a remote look-up would. tearDown stops
 * whichever of server and proxy the test created.
 */
package sdk1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrelio.mcs.common.IMCSConnectionAddress;
import com.solrelio.mcs.common.IResolveAddress;
import com.solrelio.mcs.common.IResolveAddressCompletedNotification;
import com.solrelio.mcs.http.IHttpLayer;
import com.solrelio.mcs.http.IRequestHandler;
import com.solrelio.mcs.http.Request;
import com.solrelio.mcs.http.Response;
import com.solrelio.mcs.http.android.HttpMultiPointProxy;
import com.solrelio.mcs.http.android.HttpServer;
import com.solrelio.mcs.socketserver.SocketServerLayer;
import com.solrelio.mcs.tcpip.TCPIPAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The HTTP server and the HTTP proxy of the stack, serving on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpServerProxyTest {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private HttpServer server;
    private HttpMultiPointProxy proxy;

    /**
     * Opens an ephemeral port, reads its number and closes the socket, leaving the number free for
     * the server or proxy to bind.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    private int startServer() throws Exception {
        // The address given here has port 0; the port the server actually listens on comes from
        // options.m_httpListenPort below, and that is the value returned.
        server = new HttpServer(new TCPIPAddress(LOOPBACK, 0));
        server.registerHandler(new IRequestHandler() {
            // Only the exact path "/hello" is claimed; any other path, such as "/nope" in the
            // first test, gets the server's 404.
            public boolean canProcess(Request r) { return r.getPath().equals("/hello"); }
            public Response processRequest(Request r, int id) {
                // The body echoes the request method, so a plain GET yields "hi GET".
                return new Response("OK", 200, "text/plain", ("hi " + r.getMethod()).getBytes(), true);
            }
            public Response getAdditionalResponseData(int id) { return null; }
            public void setHttpParams(IHttpLayer l) { }
            public boolean interruptProcessing() { return false; }
        });
        HttpServer.HttpServerOptions options = new HttpServer.HttpServerOptions();
        options.m_httpListenPort = freePort();
        assertTrue(server.startServer(options));
        assertTrue(server.isServerStarted());
        return options.m_httpListenPort;
    }

    @After
    public void tearDown() {
        if (server != null) server.stopServer();
        if (proxy != null) proxy.stop();
    }

    @Test
    public void serverAnswersRegisteredPathAndNotFoundOtherwise() throws Exception {
        int port = startServer();
        HttpURLConnection ok = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/hello").openConnection();
        assertEquals(200, ok.getResponseCode());
        assertEquals("hi GET", new String(ok.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        HttpURLConnection missing = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/nope").openConnection();
        assertEquals(404, missing.getResponseCode());
    }

    @Test
    public void proxyResolvesHostAndRelaysRequest() throws Exception {
        int serverPort = startServer();
        int proxyPort = freePort();
        proxy = new HttpMultiPointProxy(proxyPort);
        proxy.setMultiPointLayer(new SocketServerLayer(new TCPIPAddress(LOOPBACK, 0)));
        proxy.setAddressResolver(new IResolveAddress() {
            IResolveAddressCompletedNotification n;
            // Returns request ID 7 at once and reports the result from another thread 100 ms
            // later; the same 7 in OnResolveAddressCompleted ties the answer to the request, and
            // any host other than "carapp" resolves to null.
            public int SendResolveAddressRequest(String host) {
                new Thread(() -> { // answers later, as a remote look-up does
                    try { Thread.sleep(100); } catch (InterruptedException e) { return; }
                    n.OnResolveAddressCompleted(7, host, host.equals("carapp") ? new TCPIPAddress(LOOPBACK, serverPort) : null);
                }).start();
                return 7;
            }
            public void RegisterNotification(IResolveAddressCompletedNotification x) { n = x; }
            public void UnregisterNotification(IResolveAddressCompletedNotification x) { n = null; }
        });
        assertTrue(proxy.start());
        String answer;
        try (Socket s = new Socket(LOOPBACK, proxyPort)) {
            OutputStream out = s.getOutputStream();
            // The request line carries the absolute URL, as a client talking to a proxy sends it,
            // so the proxy must send its host "carapp" through the resolver.
            out.write("GET http://carapp/hello HTTP/1.1\r\nHost: carapp\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            // readAllBytes returns only at end of stream, so this expects the proxy to close the
            // connection after relaying the response.
            answer = new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        // The raw reply must start with a 200 status line and end with the handler's body.
        assertTrue(answer, answer.startsWith("HTTP/1.1 200"));
        assertTrue(answer, answer.endsWith("hi GET"));
    }
}
