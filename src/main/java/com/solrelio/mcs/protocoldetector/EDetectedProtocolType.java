package com.solrelio.mcs.protocoldetector;

/**
 * Protocol found in the first bytes of a stream.
 */
public enum EDetectedProtocolType
{
	EDPT_Unknown,
	EDPT_MTP
}
