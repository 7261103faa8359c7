package com.solrelio.weblink.core.commandhandling;

/**
 * The WebLink session as the SDK sees it: send commands and register handlers by command ID.
 */
public interface IWLConnection
{
	boolean isConnected();

	boolean sendCommand(Command command);

	void registerHandler(short commandID, ICommandHandler handler);

	void unregisterHandler(ICommandHandler handler);
}
