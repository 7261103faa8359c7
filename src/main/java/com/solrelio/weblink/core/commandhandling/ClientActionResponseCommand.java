/*
 * Builds and parses the response to a client action request (ID 0xC1): shorts at bytes 8, 10 and
 * 12 hold the request ID, result code and message length, and the message bytes follow from byte
 * 14. Getters return -1, 0 or an empty string unless validate() finds the declared message inside
 * the payload.
 */
package com.solrelio.weblink.core.commandhandling;

import com.solrelio.weblink.core.DataBuffer;
import com.solrelio.weblink.core.clientactions.EClientResponse;

public class ClientActionResponseCommand extends Command {
    public final static short ID = (short) 0xC1;

    /**
     * Three shorts come before the message.
     */
    private final static int CMD_FIXED_SIZE = 6;

    //!!!! NOTE: Don't forget to change validate() if adding/removing fields!!!!

    public short getRequestID() {
        if (validate()) {
            DataBuffer commandData = getRawCommandData();
            return commandData.getShort(8);
        }
        return -1;
    }

    public short getResultCode() {
        if (validate()) {
            DataBuffer commandData = getRawCommandData();
            return commandData.getShort(10);
        }
        return -1;
    }

    public int getMessageLength() {
        if (validate()) {
            DataBuffer commandData = getRawCommandData();
            return commandData.getShort(12);
        }
        return 0;
    }

    public String getMessage() {
        if (validate()) {
            DataBuffer commandData = getRawCommandData();
            short len = commandData.getShort(12);
            if (len > 0) {
                byte[] messageBuffer = new byte[len];
                // CMD_FIXED_SIZE + 8 is byte 14, just after the length field.
                System.arraycopy(commandData.getData(), commandData.getPos() + CMD_FIXED_SIZE + 8, messageBuffer, 0, len);
                return new String(messageBuffer);
            }
        }
        return "";
    }

    public ClientActionResponseCommand(DataBuffer commandData) {
        super(commandData);
    }

    /**
     * Construct the ClientActionResponseCommand
     */
    public ClientActionResponseCommand(short requestID, EClientResponse responseCode, String message) {
        // encodeMessage turns null into an empty array, so a null message gives a 6-byte payload
        // and a stored length of 0.
        super(ID, CMD_FIXED_SIZE + encodeMessage(message).length);
        if (isValid()) {
            DataBuffer commandData = getRawCommandData();
            commandData.putShort(8, requestID);
            commandData.putShort(10, (short) responseCode.getCode());
            commandData.putShort(12, (short) encodeMessage(message).length);

            int curOfs = CMD_FIXED_SIZE + 8;
            // An empty or null message writes no bytes; the length field written above already
            // says 0.
            if (message != null && message.length() > 0) {
                byte[] actionURIBuffer = message.getBytes();
                for (int i = 0; i < actionURIBuffer.length; i++) {
                    commandData.putByte(curOfs + i, actionURIBuffer[i]);
                }
            }
        }
    }

    private static byte[] encodeMessage(String message) {
        return message != null ? message.getBytes() : new byte[0];
    }

    private boolean validate() {
        if (isValid()) {
            int payloadSize = m_binaryCommandContainer.getSize() - CMD_CONST_SIZE;
            if (payloadSize >= CMD_FIXED_SIZE) {
                // read the length directly, the getter calls validate() itself
                int messageLen = m_binaryCommandContainer.getShort(12);
                // A 12-byte message needs a payload of at least 6 + 12 = 18 bytes; longer payloads
                // still pass.
                payloadSize -= (CMD_FIXED_SIZE + messageLen);
                return payloadSize >= 0;
            }
        }
        return false;
    }
}
