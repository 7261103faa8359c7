package sdk1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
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
import com.solrelio.mcs.protocoldetector.EDetectedProtocolType;
import com.solrelio.mcs.protocoldetector.ProtocolDetector;
import com.solrelio.mcs.socket.android.AndroidWiFiDirectConnectionMethod;
import com.solrelio.mcs.sockettransport.SocketLayer;
import com.solrelio.weblink.core.WLConnectionManager;
import com.solrelio.weblink.core.WLScenarioConnection;
import com.solrelio.weblink.core.WebLinkConnection;
import com.solrelio.weblink.core.commandhandling.Command;
import com.solrelio.weblink.core.commandhandling.DeviceIdentityCommand;
import com.solrelio.weblink.core.commandhandling.SetCurrentAppCommand;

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
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Transports under Robolectric's shadows: WiFi Direct (socket data path), USB accessory, protocol detection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransportsTest {
    private static final long T = 5000;
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void wifiDirectMethodCarriesASessionOverItsSocket() throws Exception {
        ConnectionManager cm = new ConnectionManager();
        AndroidWiFiDirectConnectionMethod wifi = new AndroidWiFiDirectConnectionMethod(context, 0);
        cm.registerConnectionMethod(wifi);
        ConnectionScenario scenario = new ConnectionScenario(1, "wifi", cm);
        scenario.addNextStepConnectionMethod(wifi.getConnectionMethodID());
        cm.addScenario(scenario);
        WLConnectionManager wl = new WLConnectionManager(cm, 16, false);
        wl.addScenarioConnection(new WLScenarioConnection(scenario, wifi.getConnectionMethodID(), wifi.getConnectionMethodID()));
        LinkedBlockingQueue<Command> identities = new LinkedBlockingQueue<>();
        wl.registerHandler(DeviceIdentityCommand.ID, identities::add);
        cm.start();
        try (HeadUnit hu = new HeadUnit(HeadUnit.defaultIdentity())) {
            int port = hu.listen();
            assertTrue(cm.connectDevice(new PeerDevice("car", wifi.getConnectionMethodID(), "127.0.0.1:" + port)));
            assertTrue(hu.awaitSession(T));
            assertNotNull(identities.poll(T, TimeUnit.MILLISECONDS));
            assertTrue(wl.isConnected());
        } finally {
            cm.terminate();
        }
    }

    @Test
    public void attachedAccessoryIsFoundOpenedAndCarriesCommands() throws Exception {
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbAccessory accessory = new UsbAccessory("Stand-in Motors", "HU-1", "head unit", "1.0", "http://hu.invalid", "0001");
        shadowOf(usb).setAttachedUsbAccessory(accessory);
        shadowOf(usb).grantPermission(accessory);

        ConnectionManager cm = new ConnectionManager();
        AndroidAccessoryConnectionMethod aoa = new AndroidAccessoryConnectionMethod(context);
        aoa.addAccessoryFilter(new AndroidAccessoryFilter("Stand-in Motors", "", "", "", "", ""));
        cm.registerConnectionMethod(aoa);
        LinkedBlockingQueue<PeerDevice> found = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
        cm.registerScanningNotification(new IDeviceScanningNotification() {
            public boolean onDeviceScanningBegin(String id) { return true; }
            public boolean onDeviceFound(PeerDevice d) { return found.add(d); }
            public void onDeviceLost(PeerDevice d) { events.add("lost"); }
            public void onDeviceScanningEnd(String id) { }
        });
        cm.registerNotification(new IDeviceStatusNotification() {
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
        assertEquals("Stand-in Motors,HU-1,1.0", device.getAddress());

        try (UsbAccessoryPipe hu = new UsbAccessoryPipe()) {
            assertTrue(cm.connectDevice(device));
            IMCSDataLayer layer = (IMCSDataLayer) events.poll(T, TimeUnit.MILLISECONDS);
            WebLinkConnection connection = new WebLinkConnection(8);
            LinkedBlockingQueue<Command> got = new LinkedBlockingQueue<>();
            connection.registerPostHandler(got::add);
            connection.init(layer);
            connection.startAsync();
            hu.send(new SetCurrentAppCommand("motorapp://home", null));
            assertEquals("motorapp://home", new SetCurrentAppCommand(got.poll(T, TimeUnit.MILLISECONDS).getRawCommandData()).getAppID());
            assertTrue(cm.disconnectDevice(device));
            assertEquals("disconnected", events.poll(T, TimeUnit.MILLISECONDS));
        }
    }

    @Test
    public void detectorTellsWebLinkFromMtpAndHandsOnTheStream() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket peer = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket phoneSide = server.accept()) {
            SocketLayer layer = new SocketLayer();
            LinkedBlockingQueue<EDetectedProtocolType> detected = new LinkedBlockingQueue<>();
            ProtocolDetector detector = new ProtocolDetector(detected::add);
            detector.attach(layer);
            layer.attachSocket(phoneSide);
            byte[] frame = new SetCurrentAppCommand("app", "p").getRawCommandData().getData();
            peer.getOutputStream().write(frame);
            assertEquals(EDetectedProtocolType.EDPT_Unknown, detected.poll(T, TimeUnit.MILLISECONDS));

            WebLinkConnection connection = new WebLinkConnection(8);
            LinkedBlockingQueue<Command> got = new LinkedBlockingQueue<>();
            connection.registerPostHandler(got::add);
            connection.init(detector);
            connection.startAsync();
            assertEquals("p", new SetCurrentAppCommand(got.poll(T, TimeUnit.MILLISECONDS).getRawCommandData()).getAppParams());

            byte[] mtpOpenSession = {16, 0, 0, 0, 1, 0, 2, 0x10, 1, 0, 0, 0, 1, 0, 0, 0};
            assertTrue(com.solrelio.mcs.mtp.MTPLayer.isMTPPacket(mtpOpenSession, 4));
        }
    }
}
