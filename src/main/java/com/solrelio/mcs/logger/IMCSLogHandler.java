package com.solrelio.mcs.logger;

/**
 * A sink of log lines registered with {@link MCSLogger#registerLogger}.
 */
public interface IMCSLogHandler
{
	void log(MCSLogger.ELogType type, String text);

	void log(MCSLogger.ELogType type, String tag, String text);

	void log(MCSLogger.ELogType type, String tag, String text, Throwable e);
}
