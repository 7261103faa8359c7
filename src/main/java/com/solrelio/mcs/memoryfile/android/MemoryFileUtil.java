package com.solrelio.mcs.memoryfile.android;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;

import com.solrelio.mcs.logger.MCSLogger;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Reaches the file descriptor behind an {@link MemoryFile} (a platform method the SDK does not
 * publish) so it can be handed to another process.
 */
public final class MemoryFileUtil
{
	private static final String TAG = "MemoryFileUtil";

	private MemoryFileUtil()
	{
	}

	public static FileDescriptor getFileDescriptor(MemoryFile file)
	{
		try
		{
			Method m = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
			m.setAccessible(true);
			return (FileDescriptor) m.invoke(file);
		}
		catch (Exception e)
		{
			MCSLogger.log(TAG, "getFileDescriptor failed", e);
			return null;
		}
	}

	public static ParcelFileDescriptor getParcelFileDescriptor(MemoryFile file)
	{
		FileDescriptor fd = getFileDescriptor(file);
		if (fd == null)
			return null;
		try
		{
			return ParcelFileDescriptor.dup(fd);
		}
		catch (IOException e)
		{
			MCSLogger.log(TAG, "dup failed", e);
			return null;
		}
	}
}
