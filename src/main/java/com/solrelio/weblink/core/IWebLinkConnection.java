/*
 * Contract of a WebLink command channel bound to a data layer through init, whose notifications it
 * receives. It sends or forwards commands, looks up or removes pending ones by command ID, and
 * reports the layer's data rates. It can also be suspended and resumed, sends pings on demand or
 * at a set interval, and exposes capability interfaces.
 */
package com.solrelio.weblink.core;

import com.solrelio.mcs.common.IMCSDataLayer;
import com.solrelio.mcs.common.IMCSDataLayerNotification;
import com.solrelio.weblink.core.commandhandling.Command;
import com.solrelio.weblink.core.commandhandling.OnCommandDetectedListener;
import com.solrelio.weblink.core.commandhandling.OnCommandSentListener;

/**
 * A channel that carries WebLink commands over a data layer.
 */
public interface IWebLinkConnection extends IMCSDataLayerNotification
{
	boolean init(IMCSDataLayer dataLayer);

	boolean isConnected();

	void terminate();

	boolean sendCommand(Command command);

	/** Sends a command received elsewhere, as it is. */
	boolean forwardCommand(Command command);

	boolean canSendCommand();

	boolean hasCommand(int commandID);

	boolean removeCommandsWithID(int commandID);

	int getSendDataRate();

	int getReceiveDataRate();

	void setCommandSentListener(OnCommandSentListener listener);

	void setCommandDetectedListener(OnCommandDetectedListener listener);

	boolean suspend();

	boolean resume();

	boolean isSuspended();

	void setPingTimeInterval(long ms);

	void sendPingCommand(boolean wakeUpConnection, boolean waitForResponse);

	<T> T getCapabilityInterface(Class<T> clazz);
}
