/*
 * Records timestamped binary event markers to a file on a background thread. init opens the output
 * file, creates an unbounded queue and starts a WriteThread. logEventStart, logEventTick and
 * logEventEnd build fixed 16-byte records and enqueue them, and the thread drains the queue to the
 * file in arrival order. All state is static and changed under the class lock. Events only reach
 * the file between init and stop; stop interrupts the thread, closes the file and resets
 * everything so init can run again.
 */
package com.solrelio.mcs.logger.android;

import com.solrelio.mcs.logger.MCSLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class EventLogger {
    private static final String TAG = "EventLogger";
    private static FileOutputStream m_foStream = null;
    private static WriteThread m_writeThread = null;
    private static BlockingQueue<ELogEntry> m_logsQueue = null;
    private static long m_startTime = 0;
    private static boolean m_enabled = true;
    /**
     * When true, m_startTime stays 0, so record timestamps are absolute epoch microseconds; when
     * false they count from the moment init ran.
     */
    private static boolean m_useSystemTime = true;
    private static boolean m_initialized = false;
    /**
     * Record length in bytes: an 8-byte timestamp plus two 4-byte ints.
     */
    private static final int MSG_SIZE = 16;
    
    /**
     * Each record stores the ordinal of one of these (RAISE 0, FALL 1, TICK 2), so reordering the
     * constants changes the file format.
     */
    public enum EWLEventSpecifiers
    {
    	 WL_EVENT_RAISE,
    	 WL_EVENT_FALL,
    	 WL_EVENT_TICK
    }

    public enum EWLLogEvents
    {
        /**
         * These codes are written into each record unchanged; the groups begin at 1, 1000, 2000
         * and 3000.
         */
        WL_SERVICE_INIT                     (0x00000001),
        WL_SERVICE_ACTIVE                   (0x00000002),
        WL_SERVER_INIT                      (0x00000003),
        WL_SERVER_ACTIVE                    (0x00000004),
        WL_SERVER_CONNECTION_ESTABLISHED    (0x00000005),
        WL_DEVICE_IDENTITY_RECEIVED         (0x00000006),
        WL_CLIENT_CONNECTED                 (0x00000007),

        WL_CONNECTION_AOA_LISTENING         (0x000003E8),
        WL_CONNECTION_TCPIP_LISTENING       (0x000003E9),
        WL_CONNECTION_WIFIDIRECT_LISTENING  (0x000003EA),
        WL_CONNECTION_BLUETOOTH_LISTENING   (0x000003EB),

        WL_ACCESSORY_ATTACHED               (0x000003EC),
        WL_ACCESSORY_DETACHED               (0x000003ED),
        WL_ACCESSORY_OPENED                 (0x000003EE),

        WL_AOA_STREAM_READ                  (0x000003EF),
        WL_AOA_STREAM_WRITE                 (0x000003F0),
        WL_WRITE_AUDIO                      (0x000003F1),

        WL_COMM_THREAD_SEND_COMMAND         (0x000007D0),
        WL_COMM_THREAD_ACTIVE               (0x000007D1),
        WL_SEND_COMMAND                     (0x000007D2),
        WL_RECEIVE_COMMAND                  (0x000007D3),
        WL_CLI_INIT_PING                    (0x000007D4),
        WL_SERV_INIT_PING                   (0x000007D5),

        WL_ENCODER_THREAD_ACTIVE            (0x00000BB8),
        WL_ENCODER_ON                       (0x00000BB9),
        WL_ENCODER_RELEASE                  (0x00000BBA),
        WL_ENCODE_FRAME                     (0x00000BBB);

        private final int m_value;
        EWLLogEvents(int value) { m_value = value; }
        public int getValue() { return m_value; }
    }

    public static class ELogEntry {
        public final byte[] m_data;

        public ELogEntry(EWLLogEvents logEvent, EWLEventSpecifiers specifier) {
            long ts = System.currentTimeMillis();
            // Millisecond resolution scaled up, e.g. 1500 ms after start gives 1,500,000.
            ts = (ts - m_startTime) * 1000;    // To microseconds
            ByteBuffer bb = ByteBuffer.allocate(MSG_SIZE);
            // Record layout: bytes 0-7 timestamp, 8-11 event code, 12-15 specifier, all
            // little-endian.
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putLong(ts);
            bb.putInt(logEvent.getValue());
            bb.putInt(specifier.ordinal());

            m_data = bb.array();
        }
    }

    public static class WriteThread extends Thread {
        public WriteThread() {
            setName("EventLoggerWriteThread");
        }

        @Override
        public void run() {
            try {
                FileOutputStream fo;

                // The stream is captured once under the class lock; if stop later closes it, the
                // next write throws IOException and the loop ends.
                synchronized(EventLogger.class) {
                    fo = m_foStream;
                }

                while (!isInterrupted() && fo != null) {
                    // Blocks until an entry arrives; the interrupt sent by stop wakes it with
                    // InterruptedException.
                    ELogEntry entry = m_logsQueue.take();
                    fo.write(entry.m_data);
                }
            } catch (InterruptedException e) {
                MCSLogger.printStackTrace(TAG, e);
            } catch (IOException e) {
                MCSLogger.printStackTrace(TAG, e);
            } finally {
                synchronized(EventLogger.class) {
                    // Clears the reference only if init hasn't already installed a newer thread,
                    // so an old thread exiting doesn't undo a restart.
                    if (m_writeThread == this) {
                        m_writeThread = null;
                    }
                }
            }
        }
    }

    public static synchronized void init(File folder, String logFileName) {
        if (!m_enabled) {
            MCSLogger.log(TAG, "EventLogger is disabled.");
        } else if (m_initialized == false && m_enabled) {
            // Releases any leftover thread, stream or queue before new ones are created.
            stop();

            try {
                if (!folder.exists()) {
                    // mkdir creates only the last path element; on failure init returns with
                    // m_initialized still false, so later events are dropped.
                    if (!folder.mkdir()) {
                        MCSLogger.log(MCSLogger.ELogType.eError, TAG, "Can't create EventLogger folder!");
                        return;
                    }
                }

                File logFile = new File(folder, logFileName);
                // Opening without append truncates an existing file of the same name.
                m_foStream = new FileOutputStream(logFile);
                m_startTime = m_useSystemTime ? 0 : System.currentTimeMillis();
                m_logsQueue = new LinkedBlockingQueue<EventLogger.ELogEntry>();
                m_writeThread = new WriteThread();
                m_writeThread.start();
                m_initialized = true;
            } catch (IOException e) {
                MCSLogger.printStackTrace(TAG, e);
            }
        }
    }

    private static synchronized void logEvent(EWLLogEvents logEvent, EWLEventSpecifiers specifier) {
        // Events are discarded without notice before init, after stop, or once the write thread
        // has ended after an I/O error.
        if (m_initialized && m_writeThread != null && m_writeThread.isAlive() ) {
            // The timestamp is taken here, while the class lock is held, not when the entry
            // reaches the file.
            ELogEntry entry = new ELogEntry(logEvent, specifier);
            m_logsQueue.add(entry);
        }
    }
    
    public static synchronized void logEventStart(EWLLogEvents logEvent) {
    	logEvent(logEvent,EWLEventSpecifiers.WL_EVENT_RAISE);
    }

    public static synchronized void logEventTick(EWLLogEvents logEvent) {
    	logEvent(logEvent,EWLEventSpecifiers.WL_EVENT_TICK);
    }
    
    public static synchronized void logEventEnd(EWLLogEvents logEvent) {
    	logEvent(logEvent,EWLEventSpecifiers.WL_EVENT_FALL);
    }    

    /**
     * Each resource is null-checked, so this also works when nothing is running; the finally block
     * resets state even if close fails, and queued entries not yet written are discarded.
     */
    public static synchronized void stop() {
        try {
            if (m_writeThread != null) {
                m_writeThread.interrupt();
            }
            
            if (m_foStream != null) {
                m_foStream.close();
            }
            
            if (m_logsQueue != null){
        		m_logsQueue.clear();
        	}
        } catch (IOException e) {
            MCSLogger.printStackTrace(TAG, e);
        } finally {
            m_writeThread = null;
            m_foStream = null;
            m_logsQueue = null;
            m_initialized = false;
        }
    }

}
