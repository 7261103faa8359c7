package com.solrelio.mcs.common;

/**
 * Answer of an address look-up; hostAddress is null when the name is unknown.
 */
public interface IResolveAddressCompletedNotification
{
	void OnResolveAddressCompleted(int requestIndex, String forWebPage, IMCSConnectionAddress hostAddress);
}
