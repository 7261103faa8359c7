package com.solrelio.mcs.connectionmanager;

/**
 * Keeps objects (the favourite devices) under a key across runs.
 */
public interface ISerializer
{
	Object loadObjectS(String strKey, Object defObj);

	void saveObject(Object obj, String strKey);
}
