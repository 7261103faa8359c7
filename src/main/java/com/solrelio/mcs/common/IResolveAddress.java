package com.solrelio.mcs.common;

/**
 * Resolves a name (a web host) to a connection address, asynchronously: the answer goes to the
 * registered notifications with the request index returned here.
 */
public interface IResolveAddress
{
	int SendResolveAddressRequest(String forWebPage);

	void RegisterNotification(IResolveAddressCompletedNotification notification);

	void UnregisterNotification(IResolveAddressCompletedNotification notification);
}
