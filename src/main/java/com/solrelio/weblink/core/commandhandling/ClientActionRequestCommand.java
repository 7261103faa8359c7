/*
 * Builds and parses a client action request (ID 0xC0): four shorts at bytes 8 to 15 hold the
 * request ID, action code, caller app ID length and action URI length. The caller app ID bytes
 * follow from byte 16, then the URI bytes. Every getter first runs validate() and falls back to
 * -1, 0 or an empty string when the stored lengths do not fit the command. Strings are encoded and
 * decoded with the platform default charset via String.getBytes() and new String(byte[]).
 */
package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;
import com.solrelio.weblink.core.clientactions.ERequestAction;

public class ClientActionRequestCommand extends Command {
    public final static short ID = (short) 0xC0;
    public final static String CLIENT_ACTION_SCHEME = "wlclient://";
    public final static String CLIENT_ACTION_EXIT_SCHEME = "wlexit://";

    /**
     * Payload bytes ahead of the strings: the four shorts, 2 bytes each.
     */
    private final static int CMD_FIXED_SIZE = 8;

    //!!!! NOTE: Don't forget to change validate() if adding/removing fields!!!!

    public short getRequestID() {
        if (validate()) {
            DataBuffer commandData = getRawCommandData();
            return commandData.getShort(8);
        }
        return -1;
    }

    public short getAction() {
        if (validate()) {
            DataBuffer commandData = getRawCommandData();
            return commandData.getShort(10);
        }
        return -1;
    }

    public int getCallerAppIDLength() {
        if (validate()) {
            DataBuffer commandData = getRawCommandData();
            return commandData.getShort(12);
        }
        return 0;
    }

    public String getCallerAppID() {
        if (validate()) {
            DataBuffer commandData = getRawCommandData();
            short len = commandData.getShort(12);
            if (len > 0) {
                byte[] callerAppIDBuffer = new byte[len];
                // CMD_FIXED_SIZE + 8 is byte 16 from the command start, where the caller app ID
                // begins.
                System.arraycopy(commandData.getData(), commandData.getPos() + CMD_FIXED_SIZE + 8, callerAppIDBuffer, 0, len);
                return new String(callerAppIDBuffer);
            }
        }
        return "";
    }

    public int getActionURILength() {
        if (validate()) {
            DataBuffer commandData = getRawCommandData();
            return commandData.getShort(14);
        }
        return 0;
    }

    public String getActionURI() {
        if (validate()) {
            DataBuffer commandData = getRawCommandData();
            int len1 = getCallerAppIDLength();
            int len2 = getActionURILength();
            if (len2 > 0) {
                byte[] actionURIBuffer = new byte[len2];
                // The URI follows the caller app ID, so with a 5-byte caller ID it starts at byte
                // 16 + 5 = 21.
                System.arraycopy(commandData.getData(), commandData.getPos() + CMD_FIXED_SIZE + 8 + len1, actionURIBuffer, 0, len2);
                return new String(actionURIBuffer);
            }
        }
        return "";
    }

    public ClientActionRequestCommand(DataBuffer commandData) {
        super(commandData);
    }

    /**
     * Construct ClientActionRequestCommand
     *
     * @param requestID    ID for the request.
     * @param callerAppID  Application ID indicating the request caller.
     * @param action       Requested action.
     * @param actionURI    Requested action URI.
     */
    public ClientActionRequestCommand(short requestID, String callerAppID, ERequestAction action,
                                      String actionURI) {
        // The payload size counts encoded bytes rather than chars, and a null string adds nothing;
        // callerAppID "ab" with a null actionURI gives 8 + 2 + 0 = 10.
        super(ID, CMD_FIXED_SIZE + (callerAppID != null ? callerAppID.getBytes().length : 0) +
                (actionURI != null ? actionURI.getBytes().length : 0));

        if (isValid()) {
            DataBuffer commandData = getRawCommandData();
            commandData.putShort(CMD_FIXED_SIZE, requestID);
            commandData.putShort(CMD_FIXED_SIZE + 2, (short) action.getAction());
            commandData.putShort(CMD_FIXED_SIZE + 4, (short) (callerAppID != null ? callerAppID.getBytes().length : 0));
            commandData.putShort(CMD_FIXED_SIZE + 6, (short) (actionURI != null ? actionURI.getBytes().length : 0));

            // Caller app ID bytes go first from byte 16; curOfs then advances so the URI is
            // written right after them.
            int curOfs = CMD_FIXED_SIZE + 8;
            if (callerAppID != null && callerAppID.length() > 0) {
                byte[] callerAppIDBuffer = callerAppID.getBytes();
                for (int i = 0; i < callerAppIDBuffer.length; i++) {
                    commandData.putByte(curOfs + i, callerAppIDBuffer[i]);
                }
                curOfs += callerAppIDBuffer.length;
            }

            if (actionURI != null && actionURI.length() > 0) {
                byte[] actionURIBuffer = actionURI.getBytes();
                for (int i = 0; i < actionURIBuffer.length; i++) {
                    commandData.putByte(curOfs + i, actionURIBuffer[i]);
                }
            }
        }
    }

    private boolean validate() {
        if (isValid()) {
            // The payload excludes the header, so it must hold at least the 8 fixed bytes before
            // the length fields can be read.
            int payloadSize = m_binaryCommandContainer.getSize() - CMD_CONST_SIZE;
            if (payloadSize >= CMD_FIXED_SIZE) {
                // read the lengths directly, the getters call validate() themselves
                int appIDLen = m_binaryCommandContainer.getShort(12);
                int actionURILen = m_binaryCommandContainer.getShort(14);
                // getShort is signed, so a stored 0xFFFF reads as -1 and is rejected rather than
                // used as a length.
                if (appIDLen < 0 || actionURILen < 0) {
                    return false;
                }

                // Passes only if both strings fit: a 5-byte caller ID and a 10-byte URI need a
                // payload of at least 8 + 5 + 10 = 23 bytes; extra trailing bytes are allowed.
                payloadSize -= (CMD_FIXED_SIZE + appIDLen + actionURILen);
                return payloadSize >= 0;
            }
        }
        return false;
    }
}
