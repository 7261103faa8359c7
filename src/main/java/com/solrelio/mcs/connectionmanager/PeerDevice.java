/*
 * Describes a remote device whose identity is its connection method ID plus address. Name,
 * settings and the favorite and authorized flags are carried along but ignored by equality,
 * ordering and hashing. It also converts to and from a semicolon-separated text of four fields.
 */
package com.solrelio.mcs.connectionmanager;

import java.io.Serializable;

public class PeerDevice
implements Comparable<PeerDevice>, Serializable
{
	private static final long serialVersionUID = 4188889306561077570L;

	private String m_name;
	private String m_connMethodID;
	private String m_address;
	private String m_settings;
	private boolean m_isFavorite;
	private boolean m_isAuthorized;
	
	private static final String sc_Separator = ";";
	
	public PeerDevice()
	{
		m_isFavorite = false;
		m_isAuthorized = false;
	}
	
	public PeerDevice(String name, String connMethodID, String address)
	{
		m_name = name;
		m_connMethodID = connMethodID;
		m_address = address;
	}
	
	public PeerDevice(PeerDevice peerDevice)
	{
		m_name = peerDevice.m_name;
		m_connMethodID = peerDevice.m_connMethodID;
		m_address = peerDevice.m_address;
		m_settings = peerDevice.m_settings;
		m_isFavorite = peerDevice.m_isFavorite;
		m_isAuthorized = peerDevice.m_isAuthorized;
	}
	
	/**
	 * Orders null before any non-null string and treats two nulls as equal.
	 */
	private int compareStrings(String str1, String str2) 
	{
		if(str1 == null && str2 == null) return 0;
		if(str1 == null && str2 != null) return -1;
		if(str2 == null) return 1;
		
		return str1.compareTo(str2);
	}

	/**
	 * Sorts by method ID, then by address; any instance sorts after null.
	 */
	@Override
	public int compareTo(PeerDevice another) {
		if(another == null) return 1;
		
		int result = compareStrings(m_connMethodID, another.m_connMethodID);
		if(result == 0)
		{
			result = compareStrings(m_address, another.m_address);
		}
		
		return result;
	}

	@Override
	public boolean equals(Object o) 
	{
		return o instanceof PeerDevice ? 
				compareTo((PeerDevice)o) == 0 : false;
	}

	@Override
	public int hashCode()
	{
		// Hashes the same two fields that equals compares, so equal devices get the same hash
		// code.
		int result = m_connMethodID == null ? 0 : m_connMethodID.hashCode();
		return 31 * result + (m_address == null ? 0 : m_address.hashCode());
	}
	
	/**
	 * Needs exactly four fields, as toString writes them; for example "Car;BT;addr;x" sets name
	 * Car, method ID BT, address addr and settings x. String.split drops trailing empty fields, so
	 * "Car;BT;addr;" gives three and returns false, as does any field holding a semicolon. An
	 * empty string also returns false, and the fields are left alone on failure.
	 */
	public boolean fromString(String str)
	{
		boolean result = false;
		int len = str.length();
		if(len != 0)
		{
			String split[] = str.split(sc_Separator);
			if(split.length == 4)
			{
				m_name = split[0];
				m_connMethodID = split[1];
				m_address = split[2];
				m_settings = split[3];
				result = true;
			}
		}
		return result;
	}

	public String getAddress() {
		return m_address;
	}

	public String getConnectionMethodID() {
		return m_connMethodID;
	}

	public String getName() {
		return m_name;
	}

	public String getSettings() {
		return m_settings;
	}

	public boolean isAuthorized() {
		return m_isAuthorized;
	}
	
	/**
	 * Settings and flags are not checked; a device from the no-argument constructor is empty.
	 */
	public boolean isEmpty()
	{
		return (m_name == null || m_name.isEmpty())
				&& (m_connMethodID == null || m_connMethodID.isEmpty())
				&& (m_address == null || m_address.isEmpty());
	}

	public boolean isFavorite() {
		return m_isFavorite;
	}

	public void setAddress(String address) {
		m_address = address;
	}

	public void setAuthorized(boolean isAuthorized) {
		this.m_isAuthorized = isAuthorized;
	}

	public void setConnMethodID(String connMethodID) {
		this.m_connMethodID = connMethodID;
	}

	public void setFavorite(boolean isFavorite) {
		this.m_isFavorite = isFavorite;
	}
	
	public void setName(String name) {
		this.m_name = name;
	}

	public void setSettings(String settings) {
		this.m_settings = settings;
	}

	@Override
	public String toString()
	{
		// Null fields come out as the text null, which fromString would read back as that literal
		// string.
		return m_name + sc_Separator + 
				m_connMethodID + sc_Separator + 
				m_address + sc_Separator + 
				m_settings;
	}
}
