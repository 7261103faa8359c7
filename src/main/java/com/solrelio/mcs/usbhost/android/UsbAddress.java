package com.solrelio.mcs.usbhost.android;

import android.annotation.TargetApi;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.solrelio.mcs.common.IMCSConnectionAddress;

@TargetApi(12)
public class UsbAddress implements IMCSConnectionAddress
{
	public String m_address;
	public UsbDevice m_device;
	public UsbManager m_manager;
	final static public int VID_GOOGLE = 6353;
	final static public int ACCESSORY_PID = 11521;
	final static public int ACCESSORY_PID_ALT = 11520;
	
	public UsbAddress(UsbManager manager, String address, UsbDevice device)
	{
		m_manager = manager;
		m_address = address;
		m_device = device;
	}

	@Override
	public boolean isSubsetOf(IMCSConnectionAddress address)
	{
		return false;
	}

	@Override
	public boolean isSameAs(IMCSConnectionAddress address)
	{
		return equals(address);
	}
	
	@Override
	public boolean equals(Object o)
	{
		boolean retVal = (o == this);
		
		if(!retVal && o != null && o instanceof UsbAddress)
		{
			UsbAddress address = (UsbAddress) o;
			
			// Both address and device must match. equals is also what removeAll in
			// onUsbAccessoryUpdate relies on.
			retVal = (m_address == null ? address.m_address == null : m_address.equals(address.m_address)) && m_device.equals(address.m_device);
			
		}
		return retVal;
	}
	
	@Override
	public int hashCode() 
	{
		int result = 17;
		
		// Only m_address is hashed. This keeps the contract, because equal objects share
		// m_address. A null address gives 31 * 17 = 527.
		result = 31 * result + (m_address==null ? 0 : m_address.hashCode());
		
		return result;
	}

	public UsbDevice getDevice()
	{
		return m_device;
	}
	
	public UsbManager getManager()
	{
		return m_manager;
	}
	
	/**
     * Detect if the device supports AOA. Checks if the AOA PID is present
     * @return True if the device is AOA ready, false otherwise
     */
	public boolean isAOADevice()
	{
		int pid = m_device.getProductId();
		int vid = m_device.getVendorId();
		
		// A device still in its normal mode fails this until it is switched to accessory mode.
		return (vid == VID_GOOGLE && (pid == ACCESSORY_PID || pid == ACCESSORY_PID_ALT));
	}
	
	/**
     * Detect if we have Permission to talk to the device
     * @return True if we have permission, false otherwise
     */
	public boolean hasPermission()
	{
		return m_manager.hasPermission(m_device);
	}
	
	@Override
	public String toString()
	{
		return m_address == null ? "*null*" : m_address;
	}

}
