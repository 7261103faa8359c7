package com.solrelio.weblink.core.commandhandling.hid;

/**
 * Value types of HID properties: the top 4 bits of a property ID (see
 * {@link HIDRequestProperties} TYPE_* which use the same values).
 */
public final class HIDPropertyType
{
	public static final short TYPE_MASK = (short) 0xF000;

	public static final short INT8_TYPE = 0x1000;
	public static final short UINT8_TYPE = 0x2000;
	public static final short INT16_TYPE = 0x3000;
	public static final short UINT16_TYPE = 0x4000;
	public static final short INT32_TYPE = 0x5000;
	public static final short UINT32_TYPE = 0x6000;
	public static final short INT64_TYPE = 0x7000;
	public static final short UINT64_TYPE = (short) 0x8000;
	public static final short FLOAT_TYPE = (short) 0x9000;
	public static final short DOUBLE_TYPE = (short) 0xA000;
	public static final short STRING_TYPE = (short) 0xB000;
	public static final short BYTESTRING_TYPE = (short) 0xC000;

	private HIDPropertyType()
	{
	}
}
