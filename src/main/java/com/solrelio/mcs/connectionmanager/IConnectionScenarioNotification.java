package com.solrelio.mcs.connectionmanager;

import com.solrelio.mcs.common.IMCSDataLayer;

/**
 * Steps of a connection scenario: a step connected, the last step connected, or steps dropped.
 */
public interface IConnectionScenarioNotification
{
	boolean onNewConnectionStepReached(ConnectionScenario scenario, ConnectionMethod method,
			PeerDevice peerDevice, IMCSDataLayer dataLayer, int connectionStep);

	void onConnectionScenarioCompleted(ConnectionScenario scenario, ConnectionMethod method,
			PeerDevice peerDevice, IMCSDataLayer dataLayer);

	boolean onConnectionDropToStep(ConnectionScenario scenario, ConnectionMethod method,
			PeerDevice peerDevice, IMCSDataLayer dataLayer, int connectionStep);
}
