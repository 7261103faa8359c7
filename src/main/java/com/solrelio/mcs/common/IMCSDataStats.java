package com.solrelio.mcs.common;

/**
 * Byte counters of a data layer, with the rate (bytes per second) over the last second.
 */
public interface IMCSDataStats
{
	void onDataReceived(int bytes);

	void onDataSent(int bytes);

	long getBytesReceived();

	long getBytesSent();

	int getReceiveDataRate();

	int getSendDataRate();
}
