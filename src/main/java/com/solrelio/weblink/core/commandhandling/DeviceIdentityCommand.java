/*
 * Serializes a device identity into a command payload as a sequence of key–length–value entries
 * and parses such a payload back into a DeviceIdentity. Encoding sizes the command with
 * calculatePayloadSize, then setDeviceIdentity walks the thirteen identity strings in a fixed key
 * order, and addStringProperty appends each one at the shared write cursor m_offset. Decoding
 * reads entries until fewer than six bytes remain and collects them into a key-to-string map. The
 * decoder drops a zero byte that follows an ASCII byte within each byte pair.
 */
package com.solrelio.weblink.core.commandhandling;

import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.weblink.core.DataBuffer;
import com.solrelio.weblink.core.authentication.DeviceIdentity;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class DeviceIdentityCommand extends Command {
	public static final short ID = 128;

	/**
	 * Write cursor for addStringProperty, starting just past the command header. Each entry
	 * advances it by 6 plus the string's UTF-8 byte count.
	 */
	private int m_offset = CmdContainerHeader.CMD_HEADER_SIZE;

	public DeviceIdentityCommand(DataBuffer data) {
		super(data);
	}	

	public DeviceIdentityCommand(DeviceIdentity identity) {
		super(ID, calculatePayloadSize(identity));
		setDeviceIdentity(identity);
	}	

	private void addStringProperty(short key, String value) {
		// Null or empty values produce no entry at all, which matches getStringVariableLength
		// returning 0 for them, so the written bytes fit the size reserved in the constructor.
		if (value == null || value.isEmpty())
			return;

		byte[] bytes = null;			
		try {
			bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			MCSLogger.printStackTrace(e);
		}

		if (bytes == null)
			return;
		// set key
		m_binaryCommandContainer.putShort(m_offset, key);
		m_offset += 2;

		// set string length
		m_binaryCommandContainer.putInt(m_offset, bytes.length);
		m_offset += 4;

		// set string value
		for (byte b : bytes) {
			m_binaryCommandContainer.putByte(m_offset++, b);
		}
	}

	private static int calculatePayloadSize(DeviceIdentity identity) {
		if (identity == null)
			return 0;

		// Example: if only the system id "abc" and the model "X1" are set, the size is (6+3) +
		// (6+2) = 17 bytes. Each entry costs a 2-byte key, a 4-byte length and the string bytes.
		int size = 0;

		size += getStringVariableLength(identity.getSystemId());
		size += getStringVariableLength(identity.getDisplayNameEn());
		size += getStringVariableLength(identity.getDisplayNameMultiLanguage());
		size += getStringVariableLength(identity.getManufacturer());
		size += getStringVariableLength(identity.getModel());
		size += getStringVariableLength(identity.getCountryCodes());
		size += getStringVariableLength(identity.getSerialNumber());
		size += getStringVariableLength(identity.getOs());
		size += getStringVariableLength(identity.getOsVerison());
		size += getStringVariableLength(identity.getApplication());
		size += getStringVariableLength(identity.getApplicationVendor());
		size += getStringVariableLength(identity.getAppVersion());
		size += getStringVariableLength(identity.getWLSDKVersion());

		return  size;
	} 	

	// Reads the bytes in pairs and drops a zero byte that follows a non-negative byte
	private static String getStringFromBuffer(byte[] buffer, int length) {
		// The output never needs more bytes than length, so sizing it to the buffer is enough.
		// Example: the pairs 'A',0,'B',0 with length 4 give "AB". The plain bytes 'A','B' with
		// length 2 also give "AB", because the second byte of the pair is not zero.
		final byte[] bytes = new byte[buffer.length];

		int index = 0;
		for (int i = 0; i < length; i+=2) {
			bytes[index++] = buffer[i];

			boolean valid = (0 <= buffer[i] && buffer[i] <= 127);

			if (!valid || buffer[i + 1] != 0) {
				// With an odd length, the last pair's second byte is read but not copied; with at
				// most 1024 bytes in a 1024-byte buffer, that read stays in bounds.
				if (i + 1 < length)
					bytes[index++] = buffer[i + 1];
			}
		}

		return new String(bytes, 0, index, Charset.forName("UTF-8"));
	}

	private static int getStringVariableLength(String str) {
		if (str == null || str.isEmpty())	
			return 0;

		// The 6 covers the 2-byte key and the 4-byte length prefix written before the string
		// bytes.
		return 6 + str.getBytes(Charset.forName("UTF-8")).length;
	}

	public DeviceIdentity getDeviceIdentity() {

		// Returns null for an empty or invalid command rather than an identity with no fields.
		if (getPayloadSize(m_binaryCommandContainer) == 0 || !isValid())
			return null;

		int index = CmdContainerHeader.CMD_HEADER_SIZE;

		// Reused for every entry, so any single value longer than 1024 bytes makes the whole
		// decode return null.
		final byte[] stringBuffer = new byte[1024]; 

		byte[] m_data = m_binaryCommandContainer.getData();

		// pair [key,value]
		final Map<Short, String> identityMap = new HashMap<Short, String>();

		// The loop needs at least a full key and length header before it reads an entry; trailing
		// bytes shorter than six are ignored.
		while (index + 6 <= m_binaryCommandContainer.getSize()) {
			// read key
			short key = m_binaryCommandContainer.getShort(index);
			index += 2;

			// read string length
			int length = m_binaryCommandContainer.getInt(index);
			index += 4;

			// sanity check of the string length
			if  ( length < 0 || stringBuffer.length < length ||
					m_binaryCommandContainer.getSize() < index + length ||
					m_data.length < m_binaryCommandContainer.getPos() + index + length) {
				// A negative length, a length over the scratch buffer, or a value running past the
				// command or the backing array rejects the whole identity.
				return null;
			}

			System.arraycopy(m_data, m_binaryCommandContainer.getPos() + index, stringBuffer, 0, length);
			index += length;

			// A repeated key overwrites the earlier value in the map, so the last occurrence wins.
			identityMap.put(key, getStringFromBuffer(stringBuffer, length));
		}

		return new DeviceIdentity(identityMap);
	}

	public void setDeviceIdentity(DeviceIdentity identity) {
		if (identity == null)
			return;

		// Resetting the cursor makes a repeated call overwrite from the payload start instead of
		// appending after the previous entries.
		m_offset = CmdContainerHeader.CMD_HEADER_SIZE;
		
		// Keys 1 to 13 are written in this fixed order, and the decoder identifies each field by
		// its key alone.
		addStringProperty((short) 1, identity.getSystemId());
		addStringProperty((short) 2, identity.getDisplayNameEn());
		addStringProperty((short) 3, identity.getDisplayNameMultiLanguage());
		addStringProperty((short) 4, identity.getManufacturer());
		addStringProperty((short) 5, identity.getModel());
		addStringProperty((short) 6, identity.getCountryCodes());
		addStringProperty((short) 7, identity.getSerialNumber());
		addStringProperty((short) 8, identity.getOs());
		addStringProperty((short) 9, identity.getOsVerison());
		addStringProperty((short) 10, identity.getApplication());
		addStringProperty((short) 11, identity.getApplicationVendor());
		addStringProperty((short) 12, identity.getAppVersion());
		addStringProperty((short) 13, identity.getWLSDKVersion());
	}
}
