/*
 * Drives a phone-side WebLink session end to end against a HeadUnit peer over loopback TCP. Each
 * test builds the phone stack on the shared cm and wl fields. phoneHandles must run before
 * connecting so that phoneGot already has a queue for each command ID when the first commands
 * land. phoneScenario then registers a one-step scenario and starts cm. Commands the phone
 * receives are drained from those queues by phoneExpect, and commands the head unit receives are
 * read with hu.expect. tearDown terminates cm and closes hu after every test.
 */
package sdk1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solrelio.mcs.connectionmanager.ConnectionManager;
import com.solrelio.mcs.connectionmanager.ConnectionScenario;
import com.solrelio.mcs.connectionmanager.IDeviceScanningNotification;
import com.solrelio.mcs.connectionmanager.PeerDevice;
import com.solrelio.mcs.connectionmethods.ServerSocketConnectionMethod;
import com.solrelio.mcs.socket.android.AndroidSocketConnectionMethod;
import com.solrelio.weblink.core.AppCatalog;
import com.solrelio.weblink.core.AppInfo;
import com.solrelio.weblink.core.WLConnectionManager;
import com.solrelio.weblink.core.WLScenarioConnection;
import com.solrelio.weblink.core.audioconfig.WLAudioChannelMapping;
import com.solrelio.weblink.core.authentication.DeviceIdentity;
import com.solrelio.weblink.core.clientactions.EClientResponse;
import com.solrelio.weblink.core.clientactions.ERequestAction;
import com.solrelio.weblink.core.commandhandling.*;
import com.solrelio.weblink.core.commandhandling.hid.HIDRequestCommand;
import com.solrelio.weblink.core.commandhandling.hid.HIDRequestProperties;
import com.solrelio.weblink.core.commandhandling.hid.HIDStatusCommand;

import headunit.HeadUnit;

import org.junit.After;
import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A phone-side WebLink session (connection manager + protocol layer) against the head-unit stand-in. */
public class HeadUnitSessionTest {
    /**
     * Timeout in milliseconds for every wait in this class, so a missing command fails a test
     * after 5 s instead of hanging it.
     */
    private static final long T = 5000;

    /**
     * Holds connection methods, scenarios and devices; each test registers its own connection
     * method on it before calling phoneScenario.
     */
    private final ConnectionManager cm = new ConnectionManager();
    /**
     * Protocol layer built over cm; it sends the phone's commands and dispatches incoming ones to
     * the handlers registered through phoneHandles.
     */
    private final WLConnectionManager wl = new WLConnectionManager(cm, 64, false);
    /**
     * One queue per command ID, keyed by short to match the IDs given to registerHandler; the
     * blocking queues let the test thread wait for commands that the handlers add.
     */
    private final ConcurrentHashMap<Short, LinkedBlockingQueue<Command>> phoneGot = new ConcurrentHashMap<>();
    private HeadUnit hu;

    /**
     * Builds scenario 1 with a single step that uses the given method, binds it to wl with that
     * same ID for both method arguments, and starts cm last, once the scenario and its WebLink
     * binding are in place; the method must already be registered on cm.
     */
    private void phoneScenario(String methodId) {
        ConnectionScenario scenario = new ConnectionScenario(1, "wl-" + methodId, cm);
        scenario.addNextStepConnectionMethod(methodId);
        cm.addScenario(scenario);
        wl.addScenarioConnection(new WLScenarioConnection(scenario, methodId, methodId));
        cm.start();
    }

    /**
     * Gives each ID a fresh queue and passes that queue's add method to wl as the handler, so
     * incoming commands with that ID are appended in arrival order; a repeated ID replaces the
     * queue stored in phoneGot.
     */
    private void phoneHandles(int... ids) {
        for (int id : ids) {
            LinkedBlockingQueue<Command> q = new LinkedBlockingQueue<>();
            phoneGot.put((short) id, q);
            wl.registerHandler((short) id, q::add);
        }
    }

    /**
     * Waits up to T for the next command of that ID and returns null on timeout; the ID must have
     * gone through phoneHandles first, otherwise the map lookup itself yields null.
     */
    private Command phoneExpect(int id) throws InterruptedException {
        return phoneGot.get((short) id).poll(T, TimeUnit.MILLISECONDS);
    }

    /** Phone connects out to the head unit over TCP; the head unit opens the session. */
    private void connectedSession() throws Exception {
        // The socket method is registered before phoneScenario, which refers to it by its ID.
        cm.registerConnectionMethod(new AndroidSocketConnectionMethod(0));
        phoneScenario(AndroidSocketConnectionMethod.ID);
        hu = new HeadUnit(HeadUnit.defaultIdentity());
        int port = hu.listen();
        // connectDevice must return true; awaitSession then waits up to T for the head unit's side
        // of the session to open.
        assertTrue(cm.connectDevice(new PeerDevice("hu", AndroidSocketConnectionMethod.ID, "127.0.0.1:" + port)));
        assertTrue(hu.awaitSession(T));
    }

    @After
    public void tearDown() throws Exception {
        // cm is terminated first; hu stays null in tests that never create a head unit, hence the
        // null check.
        cm.terminate();
        if (hu != null) hu.close();
    }

    @Test
    public void sessionFromConnectToDisconnect() throws Exception {
        // Handlers are registered before connectedSession so that no command arriving with the new
        // session finds its ID without a queue.
        phoneHandles(DeviceIdentityCommand.ID, SetCurrentAppCommand.ID, ClientActionRequestCommand.ID,
                HIDStatusCommand.ID, PingCommand.ID);
        connectedSession();
        assertTrue(wl.isConnected());
        // The head unit's host session ID is expected to be a 32-element array.
        assertEquals(32, hu.getHostSessionId().length);

        // identity: the head unit's reaches the phone, the phone answers with its own and its app catalog
        DeviceIdentity huId = new DeviceIdentityCommand(phoneExpect(DeviceIdentityCommand.ID).getRawCommandData()).getDeviceIdentity();
        // The decoded identity must be complete, and its English display name must be the one the
        // default identity carries.
        assertTrue(huId.hasAllRequiredFields());
        assertEquals("Test Head Unit", huId.getDisplayNameEn());
        DeviceIdentity phone = new DeviceIdentity();
        phone.setSystemId("phone-1");
        phone.setModel("P1");
        // The phone's identity sets only a system ID and a model; the model "P1" is what the
        // head-unit check below reads back.
        assertTrue(wl.sendCommand(new DeviceIdentityCommand(phone)));
        AppCatalog catalog = new AppCatalog();
        AppInfo app = new AppInfo();
        app.setAppID("motorapp://home");
        app.setDisplayName("Motor");
        catalog.addApplication(app);
        // The catalog holds one app stored under its app ID, and getApplication uses that ID on
        // the head unit's side to find it again.
        assertTrue(wl.sendCommand(new AppCatalogCommand(catalog)));
        // hu.expect waits up to T for a command of the given ID, and its raw data is decoded with
        // the same command class, so each check is an encode-and-decode round trip across the
        // socket.
        assertEquals("P1", new DeviceIdentityCommand(hu.expect(DeviceIdentityCommand.ID, T).getRawCommandData()).getDeviceIdentity().getModel());
        AppCatalogCommand gotCatalog = new AppCatalogCommand(hu.expect(AppCatalogCommand.ID, T).getRawCommandData());
        assertTrue(gotCatalog.isValid());
        assertEquals("Motor", gotCatalog.getAppCatalog().getApplication("motorapp://home").getDisplayName());

        // head unit -> phone
        hu.send(new SetCurrentAppCommand("motorapp://home", "type=firstLaunch"));
        // The phone's ClientActionResponseCommand further down uses the same request ID, 7.
        hu.send(new ClientActionRequestCommand((short) 7, "hu.nav", ERequestAction.RA_LaunchURI, "wlclient://maps"));
        hu.send(new HIDStatusCommand(HIDStatusCommand.EHIDStatus.HS_STARTED, (short) 2, (short) 9));
        // Each of the three commands is drained from its own ID queue, so these checks do not
        // depend on the order of delivery across IDs.
        SetCurrentAppCommand current = new SetCurrentAppCommand(phoneExpect(SetCurrentAppCommand.ID).getRawCommandData());
        assertEquals("motorapp://home", current.getAppID());
        assertEquals("type=firstLaunch", current.getAppParams());
        ClientActionRequestCommand req = new ClientActionRequestCommand(phoneExpect(ClientActionRequestCommand.ID).getRawCommandData());
        assertEquals("wlclient://maps", req.getActionURI());
        assertEquals(HIDStatusCommand.EHIDStatus.HS_STARTED,
                new HIDStatusCommand(phoneExpect(HIDStatusCommand.ID).getRawCommandData()).getStatus());

        // phone -> head unit: each command class, decoded on the head unit's side
        HIDRequestProperties props = new HIDRequestProperties();
        props.setPhoneScreenSize(1280, 720);
        // One instance of each phone-to-head-unit command class; each check below names the ID it
        // waits for on the head unit.
        Command[] sent = {
                new ClientActionResponseCommand((short) 7, EClientResponse.CR_Success, "ok"),
                new SyncSessionTimeCommand(11L, 22L), new SetFpsCommand((byte) 30),
                new VideoControlCommand(VideoControlCommand.ACTION_START),
                new AudioChannelConfigCommand(Collections.singletonList(new WLAudioChannelMapping())),
                new StartAudioChannelCommand(1), new AudioChannelDataCommand(1, new byte[]{1, 2, 3}, 0, 3),
                new AudioDataCommand(new byte[]{4, 5}, 0, 2), new PauseAudioCommand(true), new StopAudioChannelCommand(1),
                new HIDRequestCommand(HIDRequestCommand.ERequestAction.RA_START, HIDRequestCommand.EHIDType.HT_SINGLE_TOUCH, (short) 2, (short) 9, props),
                new VirtualConnectionDataCommand(new byte[]{1}, new byte[]{2, 2}, new byte[]{3, 3, 3}),
                new CloseVirtualConnectionCommand(new byte[]{1}, new byte[]{2, 2}),
                new WaitIndicatorCommand(true), new SetupScrollCommand(2000, 720),
                new FillRectangleCommand(5, 2, 1, 0, ByteBuffer.wrap(new byte[]{9, 9})),
        };
        // The command's toString is the assertion message, so a failed send names the command that
        // failed.
        for (Command c : sent) assertTrue(c.toString(), wl.sendCommand(c));
        assertEquals("ok", new ClientActionResponseCommand(hu.expect(ClientActionResponseCommand.ID, T).getRawCommandData()).getMessage());
        // SyncSessionTimeCommand was built with 11 and 22, and the decoded current server time
        // must be the second value, 22.
        assertEquals(22L, new SyncSessionTimeCommand(hu.expect(SyncSessionTimeCommand.ID, T).getRawCommandData()).getCurrentServerTime());
        assertEquals(30, new SetFpsCommand(hu.expect(SetFpsCommand.ID, T).getRawCommandData()).getFps());
        assertEquals(VideoControlCommand.ACTION_START, new VideoControlCommand(hu.expect(VideoControlCommand.ID, T).getRawCommandData()).getAction());
        // The config sent one WLAudioChannelMapping, so the decoded channel count is 1.
        assertEquals(1, new AudioChannelConfigCommand(hu.expect(AudioChannelConfigCommand.ID, T).getRawCommandData()).getChannelCount());
        assertEquals(1, new StartAudioChannelCommand(hu.expect(StartAudioChannelCommand.ID, T).getRawCommandData()).getChannelID());
        // The channel data command sent bytes 1, 2, 3 from offset 0 with length 3, giving size 3;
        // the plain audio command sent two bytes and decodes to size 2.
        assertEquals(3, new AudioChannelDataCommand(hu.expect(AudioChannelDataCommand.ID, T).getRawCommandData()).getAudioDataSize());
        assertEquals(2, new AudioDataCommand(hu.expect(AudioDataCommand.ID, T).getRawCommandData()).getAudioDataSize());
        assertTrue(new PauseAudioCommand(hu.expect(PauseAudioCommand.ID, T).getRawCommandData()).getPause());
        assertEquals(1, new StopAudioChannelCommand(hu.expect(StopAudioChannelCommand.ID, T).getRawCommandData()).getChannelID());
        // The phone screen width set on props (1280, with height 720) must survive inside the HID
        // request.
        assertEquals(1280, new HIDRequestCommand(hu.expect(HIDRequestCommand.ID, T).getRawCommandData()).getProperties().getPhoneScreenWidth());
        // getData must return the third array given to the virtual connection data command.
        assertArrayEquals(new byte[]{3, 3, 3}, new VirtualConnectionDataCommand(hu.expect(VirtualConnectionDataCommand.ID, T).getRawCommandData()).getData());
        // Only the arrival of the close command is checked, not its contents.
        assertNotNull(hu.expect(CloseVirtualConnectionCommand.ID, T));
        assertTrue(new WaitIndicatorCommand(hu.expect(WaitIndicatorCommand.ID, T).getRawCommandData()).getShowWaitIndicator());
        assertEquals(2000, new SetupScrollCommand(hu.expect(SetupScrollCommand.ID, T).getRawCommandData()).getDocumentHeight());
        // The fill-rectangle command wrapped a two-byte buffer, so the decoded image size is 2.
        assertEquals(2, new FillRectangleCommand(hu.expect(FillRectangleCommand.ID, T).getRawCommandData()).getImageSize());

        // ping: the head unit answers the phone's request
        wl.sendPingCommand(false, true);
        assertTrue(new PingCommand(phoneExpect(PingCommand.ID).getRawCommandData()).isResponse());

        // disconnect
        assertTrue(cm.disconnectDevice(cm.getConnectedDevices().get(0)));
        assertTrue(hu.awaitClosed(T));
        assertFalse(wl.isConnected());

        // reconnect by auto-connect to a predefined head unit: a new session on the same managers
        try (HeadUnit again = new HeadUnit(HeadUnit.defaultIdentity())) {
            // The new head unit's address goes into the socket method's predefined devices, which
            // startAutoConnect is then expected to dial.
            cm.getConnectionMethod(AndroidSocketConnectionMethod.ID).getPredefinedDevices()
                    .add(new PeerDevice("hu", AndroidSocketConnectionMethod.ID, "127.0.0.1:" + again.listen()));
            assertTrue(cm.startAutoConnect());
            assertTrue(again.awaitSession(T));
            assertTrue(wl.isConnected());
            // Auto-connect is stopped before the second head unit closes at the end of the try
            // block.
            cm.stopAutoConnect();
        }
    }

    @Test
    public void headUnitConnectsToListeningPhone() throws Exception {
        // Binds an ephemeral port, records its number and closes the socket, so the phone's server
        // method can listen on that number.
        int tcp;
        try (ServerSocket s = new ServerSocket(0)) {
            tcp = s.getLocalPort();
        }
        // The phone listens on tcp at the loopback address under the name "Phone"; the remaining
        // arguments are passed as they stand.
        ServerSocketConnectionMethod server = new ServerSocketConnectionMethod(tcp, "Phone", InetAddress.getLoopbackAddress(), 0, false);
        cm.registerConnectionMethod(server);
        phoneScenario(ServerSocketConnectionMethod.ID);
        LinkedBlockingQueue<PeerDevice> found = new LinkedBlockingQueue<>();
        // Only found devices are kept; the head unit's incoming connection is expected to appear
        // here as a PeerDevice that the phone then connects.
        cm.registerScanningNotification(new IDeviceScanningNotification() {
            public boolean onDeviceScanningBegin(String id) { return true; }
            public boolean onDeviceFound(PeerDevice d) { return found.add(d); }
            public void onDeviceLost(PeerDevice d) { }
            public void onDeviceScanningEnd(String id) { }
        });
        phoneHandles(DeviceIdentityCommand.ID);
        cm.scanDevices(ServerSocketConnectionMethod.ID, false);

        hu = new HeadUnit(HeadUnit.defaultIdentity());
        // Waits at most 50 × 20 ms = 1 s for the server method to report a non-empty listening
        // string, so the head unit does not dial before the port is open.
        for (int i = 0; i < 50 && server.getListeningString().isEmpty(); i++) Thread.sleep(20);
        // The head unit dials first, then the phone connects the device its scan reported, waiting
        // up to T for it.
        hu.connect("127.0.0.1", tcp);
        cm.connectDevice(found.poll(T, TimeUnit.MILLISECONDS));
        assertTrue(hu.awaitSession(T));
        assertNotNull(phoneExpect(DeviceIdentityCommand.ID));
        assertTrue(wl.isConnected());
    }

    @Test
    public void framesSplitOrJoinedParseAndBadHeaderClosesConnection() throws Exception {
        phoneHandles(SetCurrentAppCommand.ID, WaitIndicatorCommand.ID);
        connectedSession();
        // frame gives the exact wire bytes of each command, so the two frames can be glued into
        // one stream.
        byte[] a = frame(new SetCurrentAppCommand("app", null));
        byte[] b = frame(new WaitIndicatorCommand(false));
        byte[] joined = new byte[a.length + b.length];
        System.arraycopy(a, 0, joined, 0, a.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        hu.sendRaw(java.util.Arrays.copyOfRange(joined, 0, 5));      // header cut in two
        // The 50 ms pause keeps the halves in separate writes, so the parser must hold the first 5
        // bytes and finish the header from the second write, which also carries the whole second
        // frame.
        Thread.sleep(50);
        hu.sendRaw(java.util.Arrays.copyOfRange(joined, 5, joined.length));
        // Both commands must come out whole and in their own queues: the first with app ID "app",
        // the second with the wait indicator off.
        assertEquals("app", new SetCurrentAppCommand(phoneExpect(SetCurrentAppCommand.ID).getRawCommandData()).getAppID());
        assertFalse(new WaitIndicatorCommand(phoneExpect(WaitIndicatorCommand.ID).getRawCommandData()).getShowWaitIndicator());

        // After a header with a negative size field, the phone must drop the connection, which the
        // head unit sees as closed within T.
        hu.sendRaw(new byte[]{0, 66, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}); // payload size -1
        assertTrue(hu.awaitClosed(T));
    }

    /**
     * Copies only the first getSize() bytes of the command's buffer, giving exactly one encoded
     * frame to send raw.
     */
    private static byte[] frame(Command c) {
        return java.util.Arrays.copyOf(c.getRawCommandData().getData(), c.getRawCommandData().getSize());
    }
}
