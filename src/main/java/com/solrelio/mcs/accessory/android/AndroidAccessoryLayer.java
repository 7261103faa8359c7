package com.solrelio.mcs.accessory.android;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import com.solrelio.mcs.common.StreamDataLayer;
import com.solrelio.mcs.logger.MCSLogger;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Data layer over an open USB accessory (the phone in accessory mode, the head unit as USB
 * host): the accessory's file descriptor read and written as streams.
 */
public class AndroidAccessoryLayer extends StreamDataLayer
{
	private static final String TAG = "AndroidAccessoryLayer";

	private final UsbManager m_usbManager;
	private volatile boolean m_dumpInfo;

	public AndroidAccessoryLayer(UsbManager usbManager)
	{
		m_usbManager = usbManager;
	}

	/** With dump info on, every chunk read or written is logged in hex. */
	public void setDumpInfo(boolean dumpInfo)
	{
		m_dumpInfo = dumpInfo;
	}

	@Override
	protected void onTransfer(boolean read, byte[] data, int length)
	{
		if (!m_dumpInfo)
			return;
		StringBuilder sb = new StringBuilder(read ? "read " : "write ").append(length).append(':');
		for (int i = 0; i < length; i++)
			sb.append(String.format(" %02x", data[i]));
		MCSLogger.log(TAG, sb.toString());
	}

	public boolean open(UsbAccessory accessory)
	{
		ParcelFileDescriptor pfd = m_usbManager.openAccessory(accessory);
		if (pfd == null)
		{
			MCSLogger.log(MCSLogger.eError, TAG, "openAccessory returned no descriptor");
			return false;
		}
		FileDescriptor fd = pfd.getFileDescriptor();
		return attachStreams(new FileInputStream(fd), new FileOutputStream(fd), pfd, "AccessoryReadThread");
	}
}
