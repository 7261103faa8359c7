/*
 * Static fan-out for log lines. Handlers register once, with duplicates ignored, and each log call
 * is handed to every handler on the calling thread. The varargs forms apply printf-style
 * formatting only when arguments are given.
 */
package com.solrelio.mcs.logger;

import java.util.IllegalFormatException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Log front of the stack: formats a line and hands it to every registered handler.
 */
public final class MCSLogger
{
	public enum ELogType
	{
		eDebug, eInfo, eWarning, eError
	}

	public static final ELogType eDebug = ELogType.eDebug;
	public static final ELogType eInfo = ELogType.eInfo;
	public static final ELogType eWarning = ELogType.eWarning;
	public static final ELogType eError = ELogType.eError;

	private static final CopyOnWriteArrayList<IMCSLogHandler> s_handlers = new CopyOnWriteArrayList<IMCSLogHandler>();

	private MCSLogger()
	{
	}

	public static void registerLogger(IMCSLogHandler handler)
	{
		s_handlers.addIfAbsent(handler);
	}

	public static void unregisterLogger(IMCSLogHandler handler)
	{
		s_handlers.remove(handler);
	}

	private static String format(String format, Object... args)
	{
		// With no arguments the text passes unchanged, so a literal % in a plain message is never
		// read as a format.
		if (format == null || args == null || args.length == 0)
			return format;
		try
		{
			return String.format(format, args);
		}
		catch (IllegalFormatException e)
		{
			// A pattern that does not fit its arguments is logged as it is, rather than throwing
			// out of a log call.
			return format;
		}
	}

	public static void log(String tag, String format, Object... args)
	{
		log(ELogType.eDebug, tag, format, args);
	}

	public static void log(ELogType type, String tag, String format, Object... args)
	{
		// Formatting is skipped entirely when no handler is registered.
		if (s_handlers.isEmpty())
			return;
		String text = format(format, args);
		for (IMCSLogHandler h : s_handlers)
		{
			h.log(type, tag, text);
		}
	}

	/**
	 * A call whose third argument is a Throwable binds here rather than to the varargs form, so it
	 * logs at error level.
	 */
	public static void log(String tag, String text, Throwable e)
	{
		log(ELogType.eError, tag, text, e);
	}

	public static void log(ELogType type, String tag, String text, Throwable e)
	{
		for (IMCSLogHandler h : s_handlers)
		{
			h.log(type, tag, text, e);
		}
	}

	public static void printStackTrace(Throwable e)
	{
		printStackTrace("MCS", e);
	}

	public static void printStackTrace(String tag, Throwable e)
	{
		log(ELogType.eError, tag, String.valueOf(e), e);
	}
}
