package unnamed

import android.content.Context
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.Executors

/**
 * [LogSink] implementation that buffers log entries and hands them over in batches.
 */
internal class BatchingLogger(
    private val context: Context,
    private val sdkInstance: SdkInstance,
) : LogSink {

    companion object {
        private const val MAX_ITEM_IN_BATCH = 30
    }

    private val logQueue: MutableList<LogEntry> = Collections.synchronizedList(mutableListOf())
    private var pendingCount = 0
    private val queueLock = Any()
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Queues a log entry for batched handling.
     */
    override fun log(level: Int, tag: String, subTag: String, message: String?, trace: Throwable?) {
        // One worker thread appends entries in call order, so callers never wait on the lock; tag
        // and subTag are dropped.
        executor.submit(Runnable {
            writeLog(level, message.orEmpty(), trace)
        })
    }

    /**
     * Builds a [LogEntry] and appends it to the buffer; a full buffer is handed over as one batch.
     */
    private fun writeLog(level: Int, message: String, trace: Throwable?) {
        synchronized(queueLock) {
            // Blank messages are dropped before they count toward a batch.
            if (message.isBlank()) return

            try {
                // Levels missing from the table are recorded as "verbose".
                val levelName = nameByLevel[level] ?: "verbose"

                logQueue.add(
                    LogEntry(
                        logType = levelName,
                        time = currentTimestamp(),
                        remoteMessage = RemoteMessage(message, traceToString(trace)),
                    )
                )

                pendingCount++
                if (pendingCount == MAX_ITEM_IN_BATCH) {
                    // Copied before clearing, so the handed-over batch is not emptied with the
                    // buffer.
                    val batch = ArrayList(logQueue)
                    pendingCount = 0
                    logQueue.clear()
                    submitBatch(batch)
                }

            } catch (e: Exception) {

            }
        }
    }

    /**
     * Flushes buffered logs immediately.
     */
    fun flush() {
        val batch: List<LogEntry> = synchronized(queueLock) {
            val copy = ArrayList(logQueue)
            // Resets the count so the next batch again fills to 30.
            pendingCount = 0
            logQueue.clear()
            copy
        }

        submitBatch(batch)
    }

    /**
     * Hands a batch to the data manager on the shared executor.
     */
    private fun submitBatch(batch: List<LogEntry>) {
        // An empty buffer, for example a flush with nothing queued, submits nothing.
        if (batch.isEmpty()) return

        try {
            ThreadProvider.executor.submit(Runnable {
                try {
                    // Save failures are swallowed, so the batch is dropped.
                    DataManagerProvider.getDataManager(context, sdkInstance).saveLogs(batch)
                } catch (e: Exception) {

                }
            })
        } catch (e: Exception) {

        }
    }

    /**
     * Whether this sink should process the given log level.
     */
    override fun isLoggable(logLevel: Int): Boolean {
        // A level is logged when it is at or below the configured level.
        return sdkInstance.config.loggerStrategy.isEnabled &&
                sdkInstance.config.loggerStrategy.logLevel >= logLevel
    }
}
