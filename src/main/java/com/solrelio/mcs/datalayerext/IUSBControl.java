package com.solrelio.mcs.datalayerext;

/**
 * Capability of a USB data layer: send control transfers on endpoint 0.
 */
public interface IUSBControl
{
	boolean sendControlTransfer(int requestType, int request, int value, int index, int timeout);

	boolean sendControlTransfer(int requestType, int request, int value, byte[] buffer, int length, int timeout);
}
