/*
 * Checks the byte layout of encoded commands and how payload parsers react to bad or shifted
 * input. Commands are built with their own constructors, and their raw buffers are then either
 * read back or altered in place. Each parser is then run over the result. Some tests read commands
 * from a window inside a larger array, which shows that the reads are relative to the buffer's
 * offset. Others overwrite a length field in a command's buffer so that it points past the
 * payload, and then check that the parser returns null, reports invalid or throws.
 */
package sdk1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solrelio.weblink.core.DataBuffer;
import com.solrelio.weblink.core.authentication.DeviceIdentity;
import com.solrelio.weblink.core.clientactions.EClientResponse;
import com.solrelio.weblink.core.clientactions.ERequestAction;
import com.solrelio.weblink.core.commandhandling.AppCatalogCommand;
import com.solrelio.weblink.core.commandhandling.ClientActionRequestCommand;
import com.solrelio.weblink.core.commandhandling.ClientActionResponseCommand;
import com.solrelio.weblink.core.commandhandling.Command;
import com.solrelio.weblink.core.commandhandling.DeviceIdentityCommand;
import com.solrelio.weblink.core.commandhandling.SessionHandshakeCommand;
import com.solrelio.weblink.core.commandhandling.SetCurrentAppCommand;
import com.solrelio.weblink.core.commandhandling.SetFpsCommand;
import com.solrelio.weblink.core.commandhandling.VirtualConnectionDataCommand;

import org.junit.Test;

import java.util.Arrays;

/** Encoding rules of the command container and the parse errors of the payloads. */
public class WireRulesTest {

    @Test
    public void headerIsIdFlagsAndPayloadSizeBigEndian() {
        Command fps = new SetFpsCommand((byte) 25);
        // The copy is cut to getSize() so that only the command's own bytes are compared. Nine
        // bytes for a one-byte payload means an eight-byte header comes before the payload.
        byte[] raw = Arrays.copyOf(fps.getRawCommandData().getData(), fps.getRawCommandData().getSize());
        assertArrayEquals(new byte[]{0, 71, 0, 0, 0, 0, 0, 1, 25}, raw);
        // The complete frame parses as valid, so the size in the header matches the bytes that are
        // present.
        assertTrue(new Command(new DataBuffer(raw, 0, raw.length)).isValid());
        assertFalse(new Command(new DataBuffer(raw, 0, raw.length - 1)).isValid()); // payload cut short

        SessionHandshakeCommand hs = new SessionHandshakeCommand(new byte[32], true, false, true);
        assertEquals(0x80000002, hs.getRawCommandData().getInt(8)); // reply is the top bit
    }

    @Test
    public void clientActionTextsWithAccentsArriveWhole() {
        // The URI and the message contain non-ASCII characters, and each getter must return the
        // full text unchanged.
        String uri = "wlclient://maps?q=Caf\u00e9 Bandung";
        assertEquals(uri, new ClientActionRequestCommand((short) 7, "hu.nav", ERequestAction.RA_LaunchURI, uri).getActionURI());
        assertEquals("Selesai \u2013 caf\u00e9", new ClientActionResponseCommand((short) 7, EClientResponse.CR_Success, "Selesai \u2013 caf\u00e9").getMessage());
    }

    @Test
    public void commandsInsideALargerReceiveBufferReadTheirOwnBytes() {
        byte[] sessionId = new byte[32];
        Arrays.fill(sessionId, (byte) 7);
        // Each command is rebuilt from a buffer whose window starts at offset 5. A getter that
        // read from offset 0 would pick up the five leading zero bytes instead of the command.
        assertArrayEquals(sessionId, new SessionHandshakeCommand(framed(new SessionHandshakeCommand(sessionId, true, false, false))).getSessionId());
        assertEquals("ok", new ClientActionResponseCommand(framed(new ClientActionResponseCommand((short) 7, EClientResponse.CR_Success, "ok"))).getMessage());
        ClientActionRequestCommand req = new ClientActionRequestCommand(framed(new ClientActionRequestCommand((short) 7, "hu.nav", ERequestAction.RA_LaunchURI, "wlclient://maps")));
        assertEquals("hu.nav", req.getCallerAppID());
        assertEquals("wlclient://maps", req.getActionURI());
    }

    /** The command's bytes after 5 bytes of an earlier frame, as a window of one receive buffer. */
    private static DataBuffer framed(Command cmd) {
        DataBuffer raw = cmd.getRawCommandData();
        byte[] buffer = new byte[5 + raw.getSize()];
        // This copies the command's bytes in behind five leading bytes that stay zero.
        raw.peekBytes(0, 5, buffer, raw.getSize());
        return new DataBuffer(buffer, 5, raw.getSize());
    }

    @Test
    public void payloadLengthsThatOverrunAreRejected() {
        SetCurrentAppCommand app = new SetCurrentAppCommand("a", "b");
        // This overwrites the int at offset 8, where the payload starts after the eight-byte
        // header, with 1000. That is far more than the two one-character strings supply, and
        // getAppID answers null instead of reading past the payload.
        app.getRawCommandData().putInt(8, 1000);
        assertNull(app.getAppID());

        VirtualConnectionDataCommand vc = new VirtualConnectionDataCommand(new byte[1], new byte[1], new byte[2]);
        // The length is raised to 99 where only a few bytes follow. Unlike the other parsers here,
        // getData throws instead of returning null.
        vc.getRawCommandData().putInt(16, 99);
        assertThrows(IndexOutOfBoundsException.class, vc::getData);

        DeviceIdentity id = new DeviceIdentity();
        id.setSystemId("x");
        DeviceIdentityCommand dic = new DeviceIdentityCommand(id);
        dic.getRawCommandData().putInt(10, 50); // record length past the payload
        assertNull(dic.getDeviceIdentity());

        byte[] negativeCount = {0, (byte) 0x81, 0, 0, 0, 0, 0, 6, (byte) 0xFF, (byte) 0xFF, 0, 0, 0, 0};
        assertFalse(new AppCatalogCommand(new DataBuffer(negativeCount, 0, negativeCount.length)).isValid());
        byte[] cut = Arrays.copyOf(negativeCount, 10);
        assertFalse(new AppCatalogCommand(new DataBuffer(cut, 0, cut.length)).isValid()); // header promises more
        // The window covers array bytes 2 to 5. Reading an int at window offset 2 needs four bytes
        // but only two remain, so the read is checked against the window and not against the
        // ten-byte backing array.
        assertThrows(IndexOutOfBoundsException.class, () -> new DataBuffer(cut, 2, 4).getInt(2));
    }
}
