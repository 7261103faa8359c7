package com.solrelio.weblink.core;

import com.solrelio.weblink.core.commandhandling.Command;
import com.solrelio.weblink.core.commandhandling.ICommandHandler;

/**
 * Receives the commands of a connection and dispatches them: the pre-handler first, then the
 * handler registered for the command ID, then the post-handler.
 */
public interface IWLCommandHandler
{
	boolean handleCommand(Command command, IWebLinkConnection connection);

	void registerPreHandler(ICommandHandler handler);

	void registerPostHandler(ICommandHandler handler);

	void registerHandler(short commandID, ICommandHandler handler);

	void unregisterHandler(ICommandHandler handler);
}
