package com.solrelio.mcs.common;

/**
 * Buffer sizes and settings of the stack's buffer pool. The callers here only size their
 * buffers by {@link #BufferSizeBig} and set the pool up.
 */
public final class MemoryPool
{
	public static final int BufferSizeBig = 16 * 1024;

	private static int s_bigBuffers;
	private static int s_smallBuffers;
	private static boolean s_checkFreed;
	private static boolean s_dumpInfo;

	private MemoryPool()
	{
	}

	/** Sets how many big and small buffers the pool holds. */
	public static synchronized void init(int bigBuffers, int smallBuffers) throws MCSException
	{
		if (bigBuffers < 0 || smallBuffers < 0)
			throw new MCSException("Invalid memory pool size");
		s_bigBuffers = bigBuffers;
		s_smallBuffers = smallBuffers;
	}

	public static synchronized void setCheckFreedMemory(boolean check)
	{
		s_checkFreed = check;
	}

	public static synchronized void setDumpMemoryInfo(boolean dump)
	{
		s_dumpInfo = dump;
	}
}
