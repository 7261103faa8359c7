package com.solrelio.mcs.protocoldetector;

/**
 * Told once the protocol of a stream is known.
 */
public interface IProtocolDetectedNotification
{
	void OnProtocolDetected(EDetectedProtocolType protocol);
}
