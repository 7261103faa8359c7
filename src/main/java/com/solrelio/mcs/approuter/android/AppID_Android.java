/*
 * Makes the router's application identifier passable across Android process boundaries by adding
 * Parcelable support to AppID. The parcel holds the numeric id followed by the name, and CREATOR
 * reads them back in that same order.
 */
package com.solrelio.mcs.approuter.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrelio.mcs.approuter.AppID;

public class AppID_Android extends AppID implements Parcelable{
	public AppID_Android(long appID, String appName) {
		super(appID, appName);
	}

	public static final Parcelable.Creator<AppID_Android> CREATOR = new Parcelable.Creator<AppID_Android>() {
	    public AppID_Android createFromParcel(Parcel in) {
	        return new AppID_Android(in.readLong(), in.readString());
	    }
	
	    public AppID_Android[] newArray(int size) {
	        return new AppID_Android[size];
	    }
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeLong(m_appID);
		dest.writeString(m_appName);
	}

	/**
	 * Converts a plain AppID into the parcelable form, as the router service does before returning
	 * ids to clients.
	 */
	public AppID_Android(AppID copy) 
	{
		super(copy.m_appID, copy.m_appName);
	}
}
