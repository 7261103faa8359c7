package com.solrelio.weblink.core.commandhandling;

/**
 * Told of each command parsed from the stream, before the handlers.
 */
public interface OnCommandDetectedListener
{
	void onCommandDetected(Command command);
}
