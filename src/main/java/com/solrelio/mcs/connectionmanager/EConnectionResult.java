package com.solrelio.mcs.connectionmanager;

/**
 * Why a connection attempt failed.
 */
public enum EConnectionResult
{
	CR_Success,
	CR_Fail,
	CR_ConnMethodNotAvailble
}
