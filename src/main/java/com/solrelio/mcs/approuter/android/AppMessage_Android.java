/*
 * Adds Parcelable support to AppMessage so router requests and responses can cross the binder
 * between the router service and app servers. writeToParcel and CREATOR must keep the same field
 * order: message, content type, data bytes, status code, connection id, then both flags packed
 * into one boolean array.
 */
package com.solrelio.mcs.approuter.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrelio.mcs.approuter.AppMessage;

public class AppMessage_Android extends AppMessage implements Parcelable {
	public AppMessage_Android(String message, String contentType, 
			byte[] messageData, int statusCode, int connectionID) {
		super(message, contentType, messageData, statusCode, connectionID);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(m_message);
		dest.writeString(m_contentType);
		dest.writeByteArray(m_messageData);
		dest.writeInt(m_statusCode);
		dest.writeInt(m_connectionID);
		// The two flags are not constructor arguments, so they travel together in a two-element
		// array and are set on the object after construction.
		dest.writeBooleanArray(new boolean[]{m_isLast, m_sendOnlyData});
	}

	public static final Parcelable.Creator<AppMessage_Android> CREATOR = new Parcelable.Creator<AppMessage_Android>() {
	    public AppMessage_Android createFromParcel(Parcel in) 
	    {
	    	AppMessage_Android message = new AppMessage_Android(
	    			in.readString(), in.readString(), 
	    			in.createByteArray(), in.readInt(), in.readInt());
	    	
	    	// Must have the same length the writer used, two, for readBooleanArray to fill it.
	    	boolean[] array = new boolean[2]; 
	    	in.readBooleanArray(array);
	    	message.m_isLast = array[0];
	    	message.m_sendOnlyData = array[1];
	    			
			return message;
	    }
	
	    public AppMessage_Android[] newArray(int size) {
	        return new AppMessage_Android[size];
	    }
	};

	public AppMessage_Android(AppMessage copy)
	{
		super(copy.m_message, copy.m_contentType, 
				copy.m_messageData, copy.m_statusCode, 
				copy.m_connectionID);
		// Copied separately because the base constructor does not take the flags; without this a
		// converted message would lose them.
		m_isLast = copy.m_isLast;
		m_sendOnlyData = copy.m_sendOnlyData;
	}
}
