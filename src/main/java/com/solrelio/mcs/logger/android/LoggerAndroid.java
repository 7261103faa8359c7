/*
 * Passes the stack's log lines to logcat, mapping each log type to the matching priority and using
 * "MCS" when no tag is given.
 */
package com.solrelio.mcs.logger.android;

import android.util.Log;

import com.solrelio.mcs.logger.IMCSLogHandler;
import com.solrelio.mcs.logger.MCSLogger;

/**
 * Writes the stack's log lines to logcat.
 */
public class LoggerAndroid implements IMCSLogHandler
{
	private static final String TAG = "MCS";

	private static int priority(MCSLogger.ELogType type)
	{
		switch (type)
		{
			case eError: return Log.ERROR;
			case eWarning: return Log.WARN;
			case eInfo: return Log.INFO;
			// eDebug, the only type not matched above, maps to DEBUG.
			default: return Log.DEBUG;
		}
	}

	@Override
	public void log(MCSLogger.ELogType type, String text)
	{
		log(type, TAG, text);
	}

	@Override
	public void log(MCSLogger.ELogType type, String tag, String text)
	{
		Log.println(priority(type), tag != null ? tag : TAG, String.valueOf(text));
	}

	@Override
	public void log(MCSLogger.ELogType type, String tag, String text, Throwable e)
	{
		// The stack trace is appended to the text, so one logcat entry holds both.
		Log.println(priority(type), tag != null ? tag : TAG, text + "\n" + Log.getStackTraceString(e));
	}
}
