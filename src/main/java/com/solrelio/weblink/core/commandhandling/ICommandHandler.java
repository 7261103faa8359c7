package com.solrelio.weblink.core.commandhandling;

/**
 * Handles a received command; true stops the command from going further.
 */
public interface ICommandHandler
{
	boolean handleCommand(Command command);
}
