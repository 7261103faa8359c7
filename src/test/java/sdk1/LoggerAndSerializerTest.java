/*
 * Exercises logging and persistence helpers under Robolectric: a socket logger and a file logger
 * registered together with MCSLogger, the binary EventLogger, favourite devices saved by one
 * ConnectionManager and loaded by another through WLSerializer, and RollingAverage over a fixed
 * window. MCSLogger registration is static, so the first test unregisters and stops both loggers
 * in finally before it reads the log file.
 */
package sdk1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.solrelio.mcs.connectionmanager.ConnectionManager;
import com.solrelio.mcs.connectionmanager.PeerDevice;
import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.mcs.logger.android.EventLogger;
import com.solrelio.mcs.logger.android.LoggerFile;
import com.solrelio.mcs.logger.android.LoggerSocket;
import com.solrelio.mcs.utils.RollingAverage;
import com.solrelio.mcs.utils.android.WLSerializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Loggers (socket, file, events), the favourites serializer and the rolling average. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoggerAndSerializerTest {

    @Test
    public void socketAndFileLoggersWriteTheFormattedLine() throws Exception {
        File dir = Files.createTempDirectory("log").toFile();
        LoggerFile file = new LoggerFile();
        file.start(dir, "mcs.log");
        // Backlog 1 on loopback; LoggerSocket connects to this collector, and accept returns that
        // connection.
        try (ServerSocket collector = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            LoggerSocket socketLog = new LoggerSocket("127.0.0.1", collector.getLocalPort());
            try (Socket s = collector.accept()) {
                MCSLogger.registerLogger(socketLog);
                MCSLogger.registerLogger(file);
                // Logs up to 50 times, 20 ms apart, until bytes show up on the socket, so several
                // identical lines may be sent; only the first is read.
                for (int i = 0; i < 50; i++) { // the logger takes lines once its connection is up
                    MCSLogger.log(MCSLogger.eWarning, "Tag", "hello %d", 5);
                    if (s.getInputStream().available() > 0) break;
                    Thread.sleep(20);
                }
                String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
                // The socket line is pipe-separated and ends with level, tag and formatted
                // message; "hello %d" with 5 gives "hello 5".
                assertTrue(line, line.endsWith("|eWarning|Tag|hello 5|"));
            } finally {
                MCSLogger.unregisterLogger(socketLog);
                MCSLogger.unregisterLogger(file);
                socketLog.terminate();
                file.stop();
            }
        }
        String text = new String(Files.readAllBytes(new File(dir, "mcs.log").toPath()), StandardCharsets.UTF_8);
        // The file line holds the same fields tab-separated, tag before level, and is read only
        // after file.stop.
        assertTrue(text, text.contains("\tTag\teWarning\thello 5\n"));

        EventLogger.init(dir, "events.bin");
        EventLogger.logEventStart(EventLogger.EWLLogEvents.WL_SERVICE_INIT);
        // The pause gives the event logger time to write before stop; one start event is expected
        // to leave a file of exactly 16 bytes.
        Thread.sleep(100);
        EventLogger.stop();
        assertEquals(16, new File(dir, "events.bin").length());
    }

    @Test
    public void favouritesSurviveThroughTheSerializer() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectionManager first = new ConnectionManager();
        // Both managers use a serializer named "wl" on the same application context, which is how
        // the second one sees what the first saved.
        first.setSerializer(new WLSerializer(context, "wl"));
        PeerDevice hu = new PeerDevice("car", "Socket", "10.0.0.2:7000");
        hu.setFavorite(true);
        // The device is marked favourite before being reported found, so saveFavoriteDevices has
        // it to store.
        first.onDeviceFound(hu);
        first.saveFavoriteDevices();

        ConnectionManager second = new ConnectionManager();
        second.setSerializer(new WLSerializer(context, "wl"));
        second.loadFavoriteDevices();
        // scanDevices(null, true) is expected to list the loaded favourite, with the same address
        // that was saved.
        assertEquals(1, second.scanDevices(null, true).size());
        assertEquals("10.0.0.2:7000", second.scanDevices(null, true).get(0).getAddress());
    }

    @Test
    public void rollingAverageKeepsTheLastValues() {
        RollingAverage avg = new RollingAverage(3);
        // The window holds 3 values, so 100 is pushed out and the average of 1, 2 and 3 is 2.
        for (long v : new long[]{100, 1, 2, 3}) avg.putValue(v);
        assertEquals(2, avg.getAverage());
    }
}
