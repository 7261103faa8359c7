/*
 * Sends log records to a remote host over a TCP socket. The constructor starts a ConnectThread
 * that retries the connection once a second. When a SocketTransportLayer has been built on the
 * socket, onConnectionEstablished stores it, registers for notifications and starts a CommThread.
 * The log methods turn each call into an SLogEntry and queue it, but only while a connection is
 * set; CommThread takes queued entries and writes their bytes to the connection. When the
 * connection reports closing, queued entries are dropped, the writer is interrupted and a new
 * ConnectThread starts. The callbacks and the threads' exit paths change the shared connection and
 * thread fields while holding the instance lock.
 */
package com.solrelio.mcs.logger.android;

import com.solrelio.mcs.common.IMCSDataLayer;
import com.solrelio.mcs.common.IMCSDataLayerNotification;
import com.solrelio.mcs.common.MCSException;
import com.solrelio.mcs.logger.IMCSLogHandler;
import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.mcs.sockettransport.SocketTransportLayer;

import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LoggerSocket implements IMCSLogHandler, IMCSDataLayerNotification
{
    private static final String TAG = "LoggerSocket";
    private final String m_host;
    private final int m_port;
    /**
     * Current reconnect thread, or null once it has connected or stopped; a ConnectThread clears
     * it on exit only while it still points at that thread.
     */
    private ConnectThread m_connThread;
    private CommThread m_commThread;
    /**
     * Set only while a transport is live; the log methods drop messages while it is null, for
     * example before the first connection succeeds.
     */
    private IMCSDataLayer m_connection;
    /**
     * Unbounded queue with every logging thread as producer and the single CommThread as consumer;
     * add never blocks the caller, and onConnectionClosed empties it so unsent lines are lost.
     */
    private BlockingQueue<SLogEntry> m_messages =
            new LinkedBlockingQueue<SLogEntry>();

    /**
     * Holds one fully formatted record; the bytes are built on the logging thread so the writer
     * only has to send them.
     */
    public static class SLogEntry
    {
        public final byte[] m_data;

        // Serialized as: time|pid|tid|type|tag|msg|exMessage|stackTrace|\n (absent parts are skipped)
        public SLogEntry(String type, String tag, String msg, Throwable ex)
        {
            // getBytes uses the platform default charset, so every length below counts encoded
            // bytes rather than characters.
            byte[] byPid = Integer.toString(android.os.Process.myPid()).getBytes();
            // The extra 1 + 1 reserve the separator after the pid and the final newline; each
            // later part adds its length plus one separator. Example: a 23-byte time, pid "1234",
            // tid "56", type "INFO", message "hi" and no tag or exception give 4+2 + 2+1 + 23+1 +
            // 4+1 + 2+1 = 41 bytes.
            int nSize = byPid.length + 1 + 1;
            
            byte[] byTid = Integer.toString(android.os.Process.myTid()).getBytes();
            nSize += byTid.length + 1;

            // SimpleDateFormat is not thread-safe, so each calling thread formats with its own
            // instance from the ThreadLocal.
            SimpleDateFormat formatter = S_LOG_TIME_FORMAT.get();
            String strTime = formatter.format(new Date());
            byte byTime[] = strTime.getBytes();
            nSize += byTime.length + 1;

            byte[] byType = null;
            if(type != null)
            {
                byType = type.getBytes();
                nSize += byType.length + 1;
            }
            
            byte[] byMsg = null;
            if(msg != null)
            {
                byMsg = msg.getBytes();
                nSize += byMsg.length + 1;
            }
            
            byte[] byTag = null;
            if(tag != null)
            {
                byTag = tag.getBytes();
                nSize += byTag.length + 1;
            }
            
            byte[] byEx = null;
            byte[] byExInfo = null;
            if(ex != null)
            {
                // String.valueOf turns a null exception message into the text null, so this field
                // is present whenever an exception is given.
                byEx = String.valueOf(ex.getMessage()).getBytes();
                nSize += byEx.length + 1;
                
                StringBuilder info = new StringBuilder();
                StackTraceElement[] stackTrace = ex.getStackTrace();
                // The trace starts on a new line and every frame is followed by a pipe, so with
                // the field separator added below a trace ends in two pipes; an empty trace still
                // yields an empty field.
                if(stackTrace.length > 0)
                {
                    info.append('\n');
                }
                
                for(StackTraceElement element : stackTrace)
                {
                    info.append(element.toString());
                    info.append('|');
                }
    
                byExInfo = info.toString().getBytes();
                nSize += byExInfo.length + 1;
            }
            
            int nPos = 0;
            
            byte[] data = new byte[nSize];
            
            System.arraycopy(byTime, 0, data, nPos, byTime.length);
            nPos += byTime.length;
            data[nPos++] = '|';
            
            System.arraycopy(byPid, 0, data, nPos, byPid.length);
            nPos += byPid.length;
            data[nPos++] = '|';
            
            System.arraycopy(byTid, 0, data, nPos, byTid.length);
            nPos += byTid.length;
            data[nPos++] = '|';
            
            if(byType != null)
            {
                System.arraycopy(byType, 0, data, nPos, byType.length);
                nPos += byType.length;
                data[nPos++] = '|';
            }
            
            if(byTag != null)
            {
                System.arraycopy(byTag, 0, data, nPos, byTag.length);
                nPos += byTag.length;
                data[nPos++] = '|';
            }
            
            if(byMsg != null)
            {
                System.arraycopy(byMsg, 0, data, nPos, byMsg.length);
                nPos += byMsg.length;
                data[nPos++] = '|';
            }

            if(byEx != null)
            {
                System.arraycopy(byEx, 0, data, nPos, byEx.length);
                nPos += byEx.length;
                data[nPos++] = '|';
            }
                
            if(byExInfo != null)
            {
                System.arraycopy(byExInfo, 0, data, nPos, byExInfo.length);
                nPos += byExInfo.length;
                data[nPos++] = '|';
            }
            
            data[nPos++] = '\n';
            m_data = data;
        }
    }

    /**
     * The get, set and remove overrides only delegate; initialValue builds the formatter on a
     * thread's first get, giving a 23-character local time with milliseconds.
     */
    private static ThreadLocal<SimpleDateFormat> S_LOG_TIME_FORMAT = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        public void remove()
        {
            super.remove();
        }

        @Override
        public SimpleDateFormat get()
        {
            return super.get();
        }

        @Override
        public SimpleDateFormat initialValue()
        {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        }

        @Override
        public void set(SimpleDateFormat value)
        {
            super.set(value);
        }
    };

    public LoggerSocket(String host, int port)
    {
        m_host = host;
        m_port = port;

        m_connThread = new ConnectThread();
        m_connThread.start();
    }

    /**
     * Called from ConnectThread. The lock keeps this setup from interleaving with
     * onConnectionClosed, and the connection field is set before the writer starts because
     * CommThread's loop ends when it sees null.
     */
    private void onConnectionEstablished(IMCSDataLayer connection)
    {
        synchronized(this)
        {
            m_connection = connection;
            connection.registerNotification(this);
            m_commThread = new CommThread();
            m_commThread.start();
        }
    }

    @Override
    public void onDataReceived(IMCSDataLayer connection)
    {
    }

    /**
     * Builds the record on the caller's thread with no tag or exception part and queues it only if
     * a connection exists at this moment.
     */
    @Override
    public void log(MCSLogger.ELogType type, String message)
    {
        if (m_connection != null)
        {
            SLogEntry logEntry = new SLogEntry(type.toString(), null, message, null);
            m_messages.add(logEntry);
        }
    }

    @Override
    public void log(MCSLogger.ELogType type, String tag, String message)
    {
        if (m_connection != null)
        {
            SLogEntry logEntry = new SLogEntry(type.toString(), tag, message, null);
            m_messages.add(logEntry);
        }
    }

    @Override
    public void log(MCSLogger.ELogType type, String tag, String message, Throwable th)
    {
        if (m_connection != null)
        {
            SLogEntry logEntry = new SLogEntry(type.toString(), tag, message, th);
            m_messages.add(logEntry);
        }
    }

    /**
     * Interrupting CommThread wakes it from a blocking take so it ends; a new ConnectThread then
     * retries the same host and port every second until it connects.
     */
    @Override
    public void onConnectionClosed(IMCSDataLayer connection)
    {
        synchronized (this)
        {
            connection.unRegisterNotification(this);
            m_connection = null;
            m_messages.clear();
            
            if(m_commThread != null)
            {
                m_commThread.interrupt();
            }
            
            m_connThread = new ConnectThread();
            m_connThread.start();
        }
    }

    /**
     * The connection is closed before the threads are interrupted; interrupting CommThread also
     * breaks a take that is waiting on an empty queue.
     */
    public void terminate()
    {
        if(m_connection != null)
        {
            m_connection.closeConnection();
            m_connection = null;
        }
        
        if(m_connThread != null)
        {
            m_connThread.interrupt();
            m_connThread = null;
        }
        
        if(m_commThread != null)
        {
            m_commThread.interrupt();
            m_commThread = null;
        }
    }

    public class ConnectThread extends Thread
    {
        public ConnectThread()
        {
            setName("LoggerServerSocket");
        }

        @Override
        public void run()
        {
            try
            {
                // Checked before each attempt; an interrupt during the one-second sleep raises
                // InterruptedException, which leaves the loop through the outer catch.
                while(isInterrupted() == false)
                {
                    Socket socket = null;
                    try
                    {
                        // try to connect
                        socket = new Socket(m_host, m_port);
                        SocketTransportLayer conn = new SocketTransportLayer(socket);
                        onConnectionEstablished(conn);
                        return;
                    } catch (IOException e)
                    {
                        // if failed, wait for a while
                        Thread.sleep(1000);
                    }
                    catch (MCSException e)
                    {
                        // The socket connected but the transport could not be built on it, so the
                        // socket is closed before the retry.
                        if(socket != null)
                        {
                            try
                            {
                                socket.close();
                            } catch (IOException closeEx)
                            {
                            }
                        }
                        MCSLogger.log(TAG, "internal-error", e);
                        // if failed, wait for a while
                        Thread.sleep(1000);
                    }
                }
            } catch (InterruptedException e)
            {
            } finally
            {
                // Clears the field only if it still refers to this thread, because
                // onConnectionClosed may already have stored a newer ConnectThread.
                synchronized (LoggerSocket.this)
                {
                    if(m_connThread == this)
                    {
                        m_connThread = null;
                    }
                }
            }
        }
    }

    public class CommThread extends Thread
    {
        public CommThread()
        {
            setName("LoggerServerSocket");
        }

        @Override
        public void run()
        {
            try
            {
                while(isInterrupted() == false && m_connection != null)
                {
                    IMCSDataLayer conn;
                    synchronized (LoggerSocket.this) 
                    {
                        conn = m_connection;
                    }
                    
                    // Blocks with no timeout; when the queue stays empty only an interrupt ends
                    // the wait.
                    SLogEntry logEntry = m_messages.take();
                    byte[] data = logEntry.m_data;
                    conn.writeData(data, data.length);
                }
            } catch (InterruptedException e)
            {
            } finally
            {
                synchronized (LoggerSocket.this)
                {
                    if(m_commThread == this)
                    {
                        m_commThread = null;
                    }
                }
            }
        }
    }
}
