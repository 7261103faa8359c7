/*
 * Sits between a transport layer and an upper layer and sniffs the first four bytes of the stream
 * to classify the protocol. onDataReceived pulls bytes from the attached transport into a fixed
 * header buffer, and once four are held it asks MTPLayer whether they form an MTP packet and
 * reports the result through the IProtocolDetectedNotification. readData then replays those
 * buffered bytes before passing transport reads through, so nothing is lost to the sniffing.
 * attach must come before any delegated call, since those use the transport field without a null
 * check.
 */
package com.solrelio.mcs.protocoldetector;

import com.solrelio.mcs.common.IMCSDataLayer;
import com.solrelio.mcs.common.IMCSDataLayerNotification;
import com.solrelio.mcs.common.IMCSDataStats;
import com.solrelio.mcs.common.MCSDataLayerBase;
import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.mcs.mtp.MTPLayer;

/**
 * 
 * Detects the first main protocol that could exist inside the connection
 */
public class ProtocolDetector extends MCSDataLayerBase implements IMCSDataLayerNotification{

	private static final String TAG = "ProtocolDetector";
	
	/**
	 * Becomes true only after readData has handed every buffered header byte upward, not when
	 * detection finishes.
	 */
	private boolean m_isHeaderProcessed = false;
	private final int m_maxHeaderBufferSize = 4;
	private int m_bufferReadSize = 0;
	private int m_headerReadOffset = 0;
	/**
	 * detach does not reset this, so a previous result stays until the next detection.
	 */
	private EDetectedProtocolType m_protocol = EDetectedProtocolType.EDPT_Unknown;
	private final byte[] m_headerBuffer = new byte[m_maxHeaderBufferSize];
	private IMCSDataLayer m_transportLayer = null;
	private IProtocolDetectedNotification m_notification;
	
	public ProtocolDetector(IProtocolDetectedNotification notification) {
		m_notification = notification; 
	}
	
	//IMCSDataLayer
	public void attach(IMCSDataLayer dataLayer) {
		//basic attachments
		detach();
		if (dataLayer != null) {
			dataLayer.registerNotification(this);
			m_transportLayer = dataLayer;
		}
	}

	@Override
	public void closeConnection() {
		m_transportLayer.closeConnection();
	}
	
	public void detach() {
		if (m_transportLayer != null) {
			m_transportLayer.unRegisterNotification(this);
			m_transportLayer = null;
		}
		
		// Resetting the counters lets a newly attached transport be sniffed from scratch.
		m_isHeaderProcessed = false;
		m_bufferReadSize = 0;
		m_headerReadOffset = 0;
	}

	@Override
	public IMCSDataStats getDataStats() {
		return m_transportLayer.getDataStats();
	}

	public EDetectedProtocolType getDetectedProtocol() {
		return m_protocol;
	}
	
	@Override
	public EWriteMode getWriteMode() {
		return m_transportLayer.getWriteMode();
	}

	@Override
	public boolean isReady() {
		return m_transportLayer.isReady();
	}

	@Override
	public void onConnectionClosed(IMCSDataLayer dataLayer) {
		notifyForConnectionClosed();
	}
	
	@Override
	public synchronized void onDataReceived(IMCSDataLayer dataLayer) {
		if (dataLayer == m_transportLayer) {
			if (m_bufferReadSize < m_maxHeaderBufferSize)
			{
				final byte[] buf = new byte[m_maxHeaderBufferSize];
				while(true) {
					// Asks only for the bytes still missing, so no data past the header is taken
					// from the transport; e.g. after 3 bytes, at most 1 is requested.
					final int bytesRead = m_transportLayer.readData(buf, 
						m_maxHeaderBufferSize - m_bufferReadSize);
					
					if (bytesRead > 0 && m_bufferReadSize < m_maxHeaderBufferSize) {
						MCSLogger.log(TAG, "onDataReceived: header bytes " + bytesRead);
						System.arraycopy(buf, 0, m_headerBuffer, m_bufferReadSize, bytesRead);
						m_bufferReadSize += bytesRead;
						
						// Returning here skips notifyForData, so the upper layer is told only of
						// the protocol, not of data, on this call.
						if (m_bufferReadSize == m_maxHeaderBufferSize) {
							//we read all header bytes
							if (MTPLayer.isMTPPacket(m_headerBuffer, m_bufferReadSize)) {
								m_protocol = EDetectedProtocolType.EDPT_MTP;
							} else {
								m_protocol = EDetectedProtocolType.EDPT_Unknown;
							}
							
							if (m_notification != null) {
								m_notification.OnProtocolDetected(m_protocol);
							} else {
								MCSLogger.log(TAG, "onDataReceived: no notification!");
							}
						
							return;
						}
					} else {
						// A read of zero or fewer bytes ends the loop with the header possibly
						// still partial, and the code below still calls notifyForData.
						break;
					}
				}
			}
			// Reached once the header is full or the transport has no more bytes for now.
			notifyForData();
		}
	}

	@Override
	public synchronized int readData(byte[] buffer, int maxBytesToRead) {
		int readSize = 0;
		
		// The first reads return the buffered header bytes before any transport data, so the upper
		// layer sees the stream from its start.
		if (m_isHeaderProcessed == false) {
			readSize = Math.min(m_bufferReadSize - m_headerReadOffset, maxBytesToRead);
			System.arraycopy(m_headerBuffer, m_headerReadOffset, buffer, 0, readSize);
			m_headerReadOffset += readSize;
			// With a 4-byte header and maxBytesToRead of 3, the first call returns 3, the second
			// returns 1 and sets this true.
			m_isHeaderProcessed = (m_headerReadOffset == m_bufferReadSize);
		} else {
			readSize = m_transportLayer.readData(buffer, maxBytesToRead);
		}
		
		return readSize;
	}

	@Override
	public void sendConnect() {
		m_transportLayer.sendConnect();
	}
	
	public void setNotification(IProtocolDetectedNotification notification) {
		m_notification = notification;
		
		// A listener set after the header has been replayed is told the stored result at once.
		if (notification != null && m_isHeaderProcessed) {
			notification.OnProtocolDetected(m_protocol);
		}
	}
	
	@Override
	public void setWriteMode(EWriteMode writeMode, int latency) {
		m_transportLayer.setWriteMode(writeMode, latency);
		
	}

	@Override
	public void writeDataInternal(byte[] buffer, int numBytesToWrite) {
		m_transportLayer.writeData(buffer, numBytesToWrite);
	}
}
