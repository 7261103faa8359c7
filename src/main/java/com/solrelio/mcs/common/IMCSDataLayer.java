package com.solrelio.mcs.common;

/**
 * A byte stream to a peer. Incoming bytes are announced through
 * {@link IMCSDataLayerNotification#onDataReceived} and pulled with {@link #readData}, which
 * never blocks and returns 0 when nothing is buffered.
 */
public interface IMCSDataLayer
{
	enum EWriteMode
	{
		/** every write goes out at once */
		EWM_Immediate,
		/** writes may be gathered for up to the given latency */
		EWM_Buffered
	}

	int readData(byte[] buffer, int maxBytesToRead);

	void writeData(byte[] buffer, int numBytesToWrite);

	void closeConnection();

	void sendConnect();

	boolean isReady();

	IMCSDataStats getDataStats();

	EWriteMode getWriteMode();

	void setWriteMode(EWriteMode writeMode, int latency);

	void registerNotification(IMCSDataLayerNotification notification);

	void unRegisterNotification(IMCSDataLayerNotification notification);

	void registerCloseNotification(IMCSConnectionClosedNotification notification);

	void unregisterCloseNotification(IMCSConnectionClosedNotification notification);

	<T> T getCapabilityInterface(Class<T> clazz);
}
