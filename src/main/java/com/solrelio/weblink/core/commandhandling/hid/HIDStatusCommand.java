/*
 * Wraps a binary HID status message holding three shorts: a status code, a device ID and a request
 * ID, at fixed offsets 8, 10 and 12. One constructor wraps a received buffer, and the other builds
 * a new message with ID 0xB1 and a six-byte payload written at those offsets. Each getter first
 * checks isValid, so a buffer too short for all three fields yields -1 or HS_NONE instead of
 * reading past its end.
 */
package com.solrelio.weblink.core.commandhandling.hid;

import com.solrelio.weblink.core.DataBuffer;
import com.solrelio.weblink.core.commandhandling.Command;

public class HIDStatusCommand extends Command {
	public static final short ID = (short) 0xB1;
	private static final int STATUS_OFFSET = 8;
	private static final int DEVICE_ID_OFFSET = 10;
	private static final int REQUEST_ID_OFFSET = 12;
	/**
	 * 14, the byte just past the two-byte request ID, so isValid requires a buffer at least this
	 * large before any field is read.
	 */
	private static final int LAST_OFFSET = REQUEST_ID_OFFSET + 2;
	private static final int FIXED_PAYLOAD_SIZE = 6;

	public enum EHIDStatus {
		HS_NONE(0),
		HS_REQUESTED(1),
		HS_STARTED(2),
		HS_STOPPED(3),
		HS_UNSUPPORTED_HID_TYPE(1001),
		HS_UNSUPPORTED_ACTION(1002),
		HS_MISSING_PROPERTY(1003),
		HS_DEVICE_NOT_STARTED(1004),
		HS_FAILED_HID_REPORT(1005),
		HS_FAILED_TO_STOP_DEVICE(1006),
		HS_UNAVAILABLE(1007),
		HS_UNRECOGNIZED_DEVICE_ID(1008),
	    HS_DOWN_CLICK_SIMULATED(1010),
	    HS_UP_CLICK_SIMULATED(1011),
	    HS_ERROR_PROCESSING(1012);
		
		private final short m_value;
		EHIDStatus(int val) {
			m_value = (short) val;
		}		
		public short getValue() { return m_value; }
		/**
		 * Linear scan over the constants; an unmatched code such as 1009 (between 1008 and 1010)
		 * returns HS_NONE rather than null.
		 */
		public static EHIDStatus valueOf(short value)
		{
			EHIDStatus status = HS_NONE;
			
			EHIDStatus values[] = EHIDStatus.values();
			for(int i = 0; i < values.length; i++)
			{
				if(values[i].getValue() == value)
				{
					status = values[i];
					break;
				}
			}
			return status;
		}
	};
	
	public HIDStatusCommand(DataBuffer cmdContainer) {
		super(cmdContainer);
	}
	
	public HIDStatusCommand(EHIDStatus status, short deviceID, short requestID) {
		super(ID, FIXED_PAYLOAD_SIZE);
		m_binaryCommandContainer.putShort(STATUS_OFFSET, status.m_value);
		m_binaryCommandContainer.putShort(DEVICE_ID_OFFSET, deviceID);
		m_binaryCommandContainer.putShort(REQUEST_ID_OFFSET, requestID);
	}
	
	public short getDeviceId() {
		if(!isValid()) {
			return -1;
		}
		
		return m_binaryCommandContainer.getShort(DEVICE_ID_OFFSET);
	}

	public short getRequestId() {
		if(!isValid()) {
			return -1;
		}
		
		return m_binaryCommandContainer.getShort(REQUEST_ID_OFFSET);
	}

	public EHIDStatus getStatus() {
		if(!isValid()) {
			return EHIDStatus.HS_NONE;
		}
		short status = m_binaryCommandContainer.getShort(STATUS_OFFSET);
		return EHIDStatus.valueOf(status);
		
		
	}

	@Override
	public boolean isValid() {
		// Both the base check and the length check must pass before any getter reads a field.
		return super.isValid() && m_binaryCommandContainer.getSize() >= LAST_OFFSET;
	}
}
