package com.solrelio.weblink.core.commandhandling;

/**
 * Told of each command written to the stream.
 */
public interface OnCommandSentListener
{
	void onCommandSent(Command command);
}
