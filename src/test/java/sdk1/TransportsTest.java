/*
 * Runs the stack's transports on Robolectric's shadows of Android services. The socket-based tests
 * use real loopback sockets: the WiFi Direct method carries a full WebLink session to a HeadUnit,
 * and the server socket method reports an incoming client as a device that then connects. The USB
 * tests fake attached accessories or host devices through the UsbManager shadow and deliver attach
 * and detach broadcasts by idling the main looper. The AOA host test also installs
 * AoaPeerConnection as a shadow that moves the peer to a new device entry. The detector test
 * passes one WebLink frame through ProtocolDetector and then hands the same stream to a
 * WebLinkConnection.
 */
package sdk1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.solrelio.mcs.accessory.android.AndroidAccessoryConnectionMethod;
import com.solrelio.mcs.accessory.android.AndroidAccessoryFilter;
import com.solrelio.mcs.accessory.android.AndroidAccessoryListener;
import com.solrelio.mcs.common.IMCSDataLayer;
import com.solrelio.mcs.connectionmanager.ConnectionManager;
import com.solrelio.mcs.connectionmanager.ConnectionScenario;
import com.solrelio.mcs.connectionmanager.EConnectionResult;
import com.solrelio.mcs.connectionmanager.IDeviceScanningNotification;
import com.solrelio.mcs.connectionmanager.IDeviceStatusNotification;
import com.solrelio.mcs.connectionmanager.PeerDevice;
import com.solrelio.mcs.connectionmethods.ServerSocketConnectionMethod;
import com.solrelio.mcs.protocoldetector.EDetectedProtocolType;
import com.solrelio.mcs.protocoldetector.ProtocolDetector;
import com.solrelio.mcs.socket.android.AndroidWiFiDirectConnectionMethod;
import com.solrelio.mcs.sockettransport.SocketLayer;
import com.solrelio.mcs.usbhost.android.ConnectionMethodAOA;
import com.solrelio.weblink.core.WLConnectionManager;
import com.solrelio.weblink.core.WLScenarioConnection;
import com.solrelio.weblink.core.WebLinkConnection;
import com.solrelio.weblink.core.commandhandling.Command;
import com.solrelio.weblink.core.commandhandling.DeviceIdentityCommand;
import com.solrelio.weblink.core.commandhandling.SetCurrentAppCommand;

import headunit.AoaPeerConnection;
import headunit.HeadUnit;
import headunit.UsbAccessoryPipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Transports under Robolectric's shadows: WiFi Direct (socket data path), USB accessory, AOA host, protocol detection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransportsTest {
    /**
     * Timeout in milliseconds for every poll and await below.
     */
    private static final long T = 5000;
    /**
     * Robolectric's application context, used for the USB service, for broadcasts and by the
     * connection methods.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void wifiDirectMethodCarriesASessionOverItsSocket() throws Exception {
        // Each test builds its own ConnectionManager and terminates it in finally or at the end.
        ConnectionManager cm = new ConnectionManager();
        AndroidWiFiDirectConnectionMethod wifi = new AndroidWiFiDirectConnectionMethod(context, 0);
        cm.registerConnectionMethod(wifi);
        ConnectionScenario scenario = new ConnectionScenario(1, "wifi", cm);
        // The scenario step and the WebLink binding both use the ID the method reports, so they
        // refer to the method registered above.
        scenario.addNextStepConnectionMethod(wifi.getConnectionMethodID());
        cm.addScenario(scenario);
        WLConnectionManager wl = new WLConnectionManager(cm, 16, false);
        wl.addScenarioConnection(new WLScenarioConnection(scenario, wifi.getConnectionMethodID(), wifi.getConnectionMethodID()));
        LinkedBlockingQueue<Command> identities = new LinkedBlockingQueue<>();
        wl.registerHandler(DeviceIdentityCommand.ID, identities::add);
        // The identity handler and the scenario binding are in place before cm.start.
        cm.start();
        try (HeadUnit hu = new HeadUnit(HeadUnit.defaultIdentity())) {
            int port = hu.listen();
            // The address is the loopback host and port of the listening head unit, so the WiFi
            // Direct method's data path here is an ordinary TCP socket.
            assertTrue(cm.connectDevice(new PeerDevice("car", wifi.getConnectionMethodID(), "127.0.0.1:" + port)));
            assertTrue(hu.awaitSession(T));
            // The head unit's identity reaching the phone shows that commands flow over the
            // session.
            assertNotNull(identities.poll(T, TimeUnit.MILLISECONDS));
            assertTrue(wl.isConnected());
        } finally {
            cm.terminate();
        }
    }

    @Test
    public void serverSocketMethodReportsTheAcceptedCarAsConnected() throws Exception {
        int port;
        // Binds port 0, reads the assigned number and closes the socket, leaving that port for the
        // method.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ConnectionManager cm = new ConnectionManager();
        // The method listens on the chosen port; the remaining arguments are passed as they stand.
        ServerSocketConnectionMethod method = new ServerSocketConnectionMethod(port, null, null, 0, false);
        cm.registerConnectionMethod(method);
        cm.start();
        LinkedBlockingQueue<PeerDevice> found = new LinkedBlockingQueue<>();
        // Scanning is started on the method itself rather than through cm, and the notification
        // fills found.
        method.scanDevices(new IDeviceScanningNotification() {
            public boolean onDeviceScanningBegin(String id) { return true; }
            public boolean onDeviceFound(PeerDevice d) { return found.add(d); }
            public void onDeviceLost(PeerDevice d) { }
            public void onDeviceScanningEnd(String id) { }
        }, false);
        Socket car = null;
        // Retries the client connect up to 50 times, 100 ms apart, because the method may not be
        // listening yet.
        for (int i = 0; i < 50 && car == null; i++) {
            try {
                car = new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (java.io.IOException notListeningYet) {
                Thread.sleep(100);
            }
        }
        // try-with-resources closes the client socket at the end; the device the scan reported for
        // it must connect and then be listed as connected.
        try (Socket carSide = car) {
            PeerDevice device = found.poll(T, TimeUnit.MILLISECONDS);
            assertTrue(cm.connectDevice(device));
            assertTrue(cm.isDeviceConnected(device));
        } finally {
            method.stopScan();
            cm.terminate();
        }
    }

    @Test
    public void accessoryWithoutDescriptionIsLostWhenDetached() throws Exception {
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Description and URI are null here, unlike the accessory in the next test.
        UsbAccessory accessory = new UsbAccessory("Stand-in Motors", "HU-1", null, "1.0", null, "0001");
        // The shadow reports the accessory as attached and grants permission for it, so no
        // permission request is needed.
        shadowOf(usb).setAttachedUsbAccessory(accessory);
        shadowOf(usb).grantPermission(accessory);
        ConnectionManager cm = new ConnectionManager();
        AndroidAccessoryConnectionMethod aoa = new AndroidAccessoryConnectionMethod(context);
        // Only the manufacturer is set in the filter; the other five fields are empty strings.
        aoa.addAccessoryFilter(new AndroidAccessoryFilter("Stand-in Motors", "", "", "", "", ""));
        cm.registerConnectionMethod(aoa);
        // The found device and the "lost" marker go into one queue, so the two polls below take
        // them in order.
        LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
        cm.registerScanningNotification(new IDeviceScanningNotification() {
            public boolean onDeviceScanningBegin(String id) { return true; }
            public boolean onDeviceFound(PeerDevice d) { return events.add(d); }
            public void onDeviceLost(PeerDevice d) { events.add("lost"); }
            public void onDeviceScanningEnd(String id) { }
        });
        cm.scanDevices(AndroidAccessoryConnectionMethod.ID, false);
        context.sendBroadcast(new Intent(AndroidAccessoryListener.ACTION_USB_ACCESSORY_ATTACHED).putExtra(UsbManager.EXTRA_ACCESSORY, accessory));
        // Idling the main looper delivers the broadcast to its receivers before the poll.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.poll(T, TimeUnit.MILLISECONDS) instanceof PeerDevice);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED).putExtra(UsbManager.EXTRA_ACCESSORY, accessory));
        shadowOf(Looper.getMainLooper()).idle();
        // Detaching the same accessory must produce onDeviceLost.
        assertEquals("lost", events.poll(T, TimeUnit.MILLISECONDS));
        cm.terminate();
    }

    @Test
    public void attachedAccessoryIsFoundOpenedAndCarriesCommands() throws Exception {
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // This accessory has all six fields set.
        UsbAccessory accessory = new UsbAccessory("Stand-in Motors", "HU-1", "head unit", "1.0", "http://hu.invalid", "0001");
        shadowOf(usb).setAttachedUsbAccessory(accessory);
        shadowOf(usb).grantPermission(accessory);

        ConnectionManager cm = new ConnectionManager();
        AndroidAccessoryConnectionMethod aoa = new AndroidAccessoryConnectionMethod(context);
        aoa.addAccessoryFilter(new AndroidAccessoryFilter("Stand-in Motors", "", "", "", "", ""));
        cm.registerConnectionMethod(aoa);
        LinkedBlockingQueue<PeerDevice> found = new LinkedBlockingQueue<>();
        // events collects the data layer from onDeviceConnected and the "lost" and "disconnected"
        // markers, in arrival order.
        LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
        cm.registerScanningNotification(new IDeviceScanningNotification() {
            public boolean onDeviceScanningBegin(String id) { return true; }
            public boolean onDeviceFound(PeerDevice d) { return found.add(d); }
            public void onDeviceLost(PeerDevice d) { events.add("lost"); }
            public void onDeviceScanningEnd(String id) { }
        });
        cm.registerNotification(new IDeviceStatusNotification() {
            // The connected layer reaches the test through events; add always returns true on this
            // unbounded queue.
            public boolean onDeviceConnected(PeerDevice p, IMCSDataLayer layer) { return events.add(layer); }
            public void onDeviceDisconnected(PeerDevice p) { events.add("disconnected"); }
            public void onDeviceConnectFailed(PeerDevice p, EConnectionResult e) { }
            public void onAutoconnectFailed(EConnectionResult e) { }
            public boolean onFavoriteDeviceAvailable(PeerDevice p) { return true; }
        });
        cm.scanDevices(AndroidAccessoryConnectionMethod.ID, false);
        context.sendBroadcast(new Intent(AndroidAccessoryListener.ACTION_USB_ACCESSORY_ATTACHED).putExtra(UsbManager.EXTRA_ACCESSORY, accessory));
        shadowOf(Looper.getMainLooper()).idle();
        PeerDevice device = found.poll(T, TimeUnit.MILLISECONDS);
        // The address joins the accessory's manufacturer, model and version with commas;
        // description, URI and serial are not part of it.
        assertEquals("Stand-in Motors,HU-1,1.0", device.getAddress());

        // UsbAccessoryPipe is opened before connectDevice, its send reaches the phone-side data
        // layer below, and it is closed after the disconnect.
        try (UsbAccessoryPipe hu = new UsbAccessoryPipe()) {
            assertTrue(cm.connectDevice(device));
            // The first event after connecting is expected to be the data layer passed to
            // onDeviceConnected.
            IMCSDataLayer layer = (IMCSDataLayer) events.poll(T, TimeUnit.MILLISECONDS);
            // A bare WebLinkConnection runs on that layer without WLConnectionManager, and the
            // post handler queues the commands it decodes.
            WebLinkConnection connection = new WebLinkConnection(8);
            LinkedBlockingQueue<Command> got = new LinkedBlockingQueue<>();
            connection.registerPostHandler(got::add);
            // init binds the layer, then startAsync begins reading from it.
            connection.init(layer);
            connection.startAsync();
            hu.send(new SetCurrentAppCommand("motorapp://home", null));
            assertEquals("motorapp://home", new SetCurrentAppCommand(got.poll(T, TimeUnit.MILLISECONDS).getRawCommandData()).getAppID());
            assertTrue(cm.disconnectDevice(device));
            // Disconnecting the device must report onDeviceDisconnected.
            assertEquals("disconnected", events.poll(T, TimeUnit.MILLISECONDS));
        }
    }

    @Test
    public void detectorTellsWebLinkFromMtpAndHandsOnTheStream() throws Exception {
        // The three resources form a connected loopback pair: peer is the remote end and phoneSide
        // is the accepted socket.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket peer = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket phoneSide = server.accept()) {
            SocketLayer layer = new SocketLayer();
            LinkedBlockingQueue<EDetectedProtocolType> detected = new LinkedBlockingQueue<>();
            // Each detection result is queued in detected.
            ProtocolDetector detector = new ProtocolDetector(detected::add);
            detector.attach(layer);
            // The detector is attached to the layer before the socket, so it is in place when the
            // first bytes arrive.
            layer.attachSocket(phoneSide);
            byte[] frame = new SetCurrentAppCommand("app", "p").getRawCommandData().getData();
            peer.getOutputStream().write(frame);
            // The detector is expected to report EDPT_Unknown for this WebLink frame.
            assertEquals(EDetectedProtocolType.EDPT_Unknown, detected.poll(T, TimeUnit.MILLISECONDS));

            WebLinkConnection connection = new WebLinkConnection(8);
            LinkedBlockingQueue<Command> got = new LinkedBlockingQueue<>();
            connection.registerPostHandler(got::add);
            // The connection reads through the detector rather than the socket layer, so the bytes
            // the detector already took in must still reach the WebLink parser; decoding params
            // "p" shows they do.
            connection.init(detector);
            connection.startAsync();
            assertEquals("p", new SetCurrentAppCommand(got.poll(T, TimeUnit.MILLISECONDS).getRawCommandData()).getAppParams());

            byte[] mtpOpenSession = {16, 0, 0, 0, 1, 0, 2, 0x10, 1, 0, 0, 0, 1, 0, 0, 0};
            // The 16-byte sample, checked from offset 4, must be recognised as an MTP packet by
            // MTPLayer's static check.
            assertTrue(com.solrelio.mcs.mtp.MTPLayer.isMTPPacket(mtpOpenSession, 4));
        }
    }
    /**
     * Builds a UsbDevice with one configuration holding one interface with two bulk endpoints of
     * 512-byte max packet size: 0x81 is IN and 0x01 is OUT, by the USB direction bit. Only the
     * name and the vendor and product IDs change between calls.
     */
    private static UsbDevice usbDevice(String name, int vid, int pid) {
        UsbInterface intf = new UsbInterface(0, 0, "aoa", 0xFF, 0xFF, 0);
        intf.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "c", 0, 0);
        config.setInterfaces(new UsbInterface[]{intf});
        return new UsbDevice.Builder(name, vid, pid, 0, 0, 0, "Maker", "Phone", "1.0",
                new UsbConfiguration[]{config}, "1", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
    }

    @Test
    @Config(shadows = AoaPeerConnection.class)
    public void aoaHostSwitchesPeerToAccessoryModeAndRunsASession() throws Exception {
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The two devices differ in path and IDs: the first is the peer as first attached, the
        // second the same peer after it switches to accessory mode.
        UsbDevice phone = usbDevice("/dev/bus/usb/001/002", 0x1234, 0x5678);
        UsbDevice accessoryMode = usbDevice("/dev/bus/usb/001/003", 0x18d1, 0x2d00);
        shadowOf(usb).addOrUpdateUsbDevice(phone, true);
        // When the method asks the peer to start accessory mode, this hook replaces the first
        // device with the second in the UsbManager shadow.
        AoaPeerConnection.START_ACCESSORY = () -> { // the peer re-enumerates in accessory mode
            shadowOf(usb).removeUsbDevice(phone);
            shadowOf(usb).addOrUpdateUsbDevice(accessoryMode, true);
        };
        ConnectionManager cm = new ConnectionManager();
        ConnectionMethodAOA aoa = new ConnectionMethodAOA(context);
        cm.registerConnectionMethod(aoa);
        ConnectionScenario scenario = new ConnectionScenario(1, "usb", cm);
        scenario.addNextStepConnectionMethod(ConnectionMethodAOA.ID);
        cm.addScenario(scenario);
        WLConnectionManager wl = new WLConnectionManager(cm, 16, false);
        wl.addScenarioConnection(new WLScenarioConnection(scenario, ConnectionMethodAOA.ID, ConnectionMethodAOA.ID));
        try (HeadUnit peer = new HeadUnit(HeadUnit.defaultIdentity())) {
            // PEER_PORT is set to the HeadUnit's listening port before cm.start lets the method
            // reach the device.
            AoaPeerConnection.PEER_PORT = peer.listen();
            cm.start();
            // Starts empty so the loop runs; it rescans every 100 ms for up to 5 s until the
            // method lists a device.
            List<PeerDevice> found = java.util.Collections.emptyList();
            for (int i = 0; i < 50 && found.isEmpty(); i++) {
                Thread.sleep(100);
                found = cm.scanDevices(ConnectionMethodAOA.ID, false);
            }
            // The shadow must have recorded an identity containing the expected vendor string.
            assertTrue(AoaPeerConnection.IDENTITY.contains("Example Vendor Corp."));
            // The listed device must be the accessory-mode one, identified by its bus path.
            assertEquals("/dev/bus/usb/001/003", found.get(0).getAddress());
            assertTrue(cm.connectDevice(found.get(0)));
            assertTrue(peer.awaitSession(T));
            assertTrue(wl.isConnected());
        } finally {
            cm.terminate();
        }
    }
}
