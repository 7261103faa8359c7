/*
 * Log handler that writes one tab-separated text line per message to a file opened by start. Until
 * start opens a stream, or after stop, every log call does nothing. The stream field is read and
 * replaced without synchronization.
 */
package com.solrelio.mcs.logger.android;

import com.solrelio.mcs.logger.IMCSLogHandler;
import com.solrelio.mcs.logger.MCSLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class LoggerFile implements IMCSLogHandler {
    public FileOutputStream m_logStream;
    private static final String TAG = "LoggerFile";

    public LoggerFile() {
    }

    @Override
    public void log(MCSLogger.ELogType type, String text) {
        // Uses this class's own TAG as the tag column.
        log(type, TAG, text);
    }

    public void start(File folder, String name) {
        // Closes any stream from an earlier start before opening another.
        stop();
        
        try {
            File logFile = new File(folder, name);
            // createNewFile returns false when the file already exists, leaving m_logStream null
            // so nothing is written.
            if (logFile.createNewFile()) {
                m_logStream = new FileOutputStream(logFile);
            }
        } catch (IOException e) {
            MCSLogger.printStackTrace(TAG, e);
        }
    }
    
    public void stop() {
        try {
            if (m_logStream != null) {
                m_logStream.close();
            }
        } catch (IOException e) {
            MCSLogger.printStackTrace(TAG, e);
        } finally {
            m_logStream = null;
        }
    }

    @Override
    public void log(MCSLogger.ELogType type, String tag, String text) {
        if (m_logStream != null) {
            // Line format: date, tag, type name and text separated by tabs, ending in a newline.
            String strLogLine = (new Date()).toString() + 
                                "\t" + tag + "\t" + type.name() + "\t" + text + "\n";
            // Encoded with the platform default charset.
            byte[] bytes = strLogLine.getBytes();
            try {
                m_logStream.write(bytes, 0, bytes.length);
            } catch (IOException e) {
                MCSLogger.printStackTrace(TAG, e);
            }
        }
    }

    @Override
    public void log(MCSLogger.ELogType type, String tag, String text, Throwable e) {
        if (m_logStream != null) {
            String strLogLine = (new Date()).toString() + 
                "\t" + tag + "\t" + type.name() + "\t" + text + "\t" + e.getLocalizedMessage() + "\n";
            byte[] bytes = strLogLine.getBytes();
            try {
                m_logStream.write(bytes, 0, bytes.length);
            } catch (IOException io) {
                MCSLogger.printStackTrace(TAG, io);
            }
        }
    }
}
