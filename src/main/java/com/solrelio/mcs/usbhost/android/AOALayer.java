/*
 * Opens a USB device through UsbManager, claims its interface 0 and uses the first bulk IN and
 * bulk OUT endpoints to move bytes in both directions. A ReadThread pulls bulk data into a shared
 * staging buffer and calls notifyForData; readData then drains that buffer from its front.
 * writeDataInternal pushes outgoing bytes with bulkTransfer, retries on transient errors and
 * closes the connection on persistent ones. Connection, endpoints, staging buffer and error
 * counter are shared between caller threads and the reader, and are read or changed under the
 * monitor of this object. connect must succeed before reads, writes or control transfers do
 * anything; closeConnection stops the reader, releases the device and posts a delayed closed
 * notification.
 */
package com.solrelio.mcs.usbhost.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.solrelio.mcs.common.IMCSDataStats;
import com.solrelio.mcs.common.MCSDataLayerBase;
import com.solrelio.mcs.datalayerext.IUSBControl;
import com.solrelio.mcs.logger.MCSLogger;

import java.io.IOException;
import java.util.Locale;

@TargetApi(12)
public class AOALayer extends MCSDataLayerBase implements IUSBControl {
    private static final String TAG = "UsbLayer";
    private static final boolean DEBUG = false;
    /**
     * Milliseconds passed to each outgoing bulkTransfer call.
     */
    private static final int WRITE_TIMEOUT = 500;
    private static final int READ_BUFFER_SIZE = 16384;
    /**
     * Cap on one outgoing transfer below SDK 28; from SDK 28 the whole remaining count is offered
     * in one call.
     */
    private static final int MAX_AOA_CHUNK_SIZE = 16384;
    private static final int READ_TIMEOUT_MS = 500;
    private static final long DELAY_BEFORE_NOTIFICATION_MS = 500;

    private static final int ANDROID_P = 28;
    /**
     * Consecutive failed writes; reset by a successful write or by a close, and a count of 10 ends
     * the connection.
     */
    private long m_errorCounter = 0;

    private UsbDeviceConnection m_connection = null;
    private UsbEndpoint m_readEndpoint = null;
    private UsbEndpoint m_writeEndpoint = null;
    private ReadThread m_readThread = null;

    /**
     * Staging buffer shared with the reader; m_bytesAvailable is the number of valid bytes at its
     * start.
     */
    private byte[] m_readBuffer = new byte[READ_BUFFER_SIZE];
    private int m_bytesAvailable = 0;
    private UsbInterface m_interface = null;

    public AOALayer() {
    }

    /**
     * Returns true only when the interface was claimed and the reader started; any other path
     * returns false.
     */
    public boolean connect(UsbAddress usbAddress) {

        synchronized (this) {
            // isRunning rather than isAlive, so a reader already flagged to stop no longer blocks
            // a new connect.
            if (m_readThread != null && m_readThread.isRunning()) {
                MCSLogger.log(MCSLogger.eWarning, TAG, "Already connected!");
                return false;
            }
        }

        UsbDevice device = usbAddress.getDevice();
        UsbManager usbManager = usbAddress.getManager();

        // Guards against a device detached between discovery and this call.
        if (usbManager.getDeviceList().containsValue(device)) {
            MCSLogger.log(MCSLogger.eDebug, TAG,
                    String.format(Locale.US, "connect: Opening AOA device %d [VendorID=%04X,ProductID=%04X]",
                    device.getDeviceId(), device.getVendorId(), device.getProductId()));

            UsbInterface intf = device.getInterface(0);
            UsbDeviceConnection conn = usbManager.openDevice(device);
            if (conn != null) {
                // Passing true lets the claim force off a kernel driver bound to the interface.
                if (conn.claimInterface(intf, true)) {
                    MCSLogger.log(MCSLogger.eDebug, TAG, "connect: AOA interface 0 claimed");
                    synchronized (this) {
                        m_connection = conn;
                        // Each lookup takes the first matching endpoint and yields null if the
                        // interface has none.
                        m_readEndpoint = getBulkReadEndpoint(intf);
                        m_writeEndpoint = getBulkWriteEndpoint(intf);
                        m_interface = intf;

                        // The thread starts after the fields are set, so its first snapshot
                        // already sees the connection.
                        m_readThread = new ReadThread();
                        m_readThread.start();
                    }
                    return true;
                } else {
                    MCSLogger.log(MCSLogger.eError, TAG, "connect: AOA interface 0 not claimed");
                    conn.close();
                    closeConnectionInternal();
                }
            } else {
                MCSLogger.log(MCSLogger.eError, TAG, "connect: AOA open device failed");
                closeConnectionInternal();
            }
        } else {
            MCSLogger.log(MCSLogger.eError, TAG, "connect: AOA device no longer exists");
        }
        return false;
    }

    @Override
    public void closeConnection() {
        MCSLogger.log(MCSLogger.eDebug, TAG, "closeConnection: closing UsbLayer");
        synchronized (this) {
            if (m_readThread != null && m_readThread.isAlive()) {
                MCSLogger.log(MCSLogger.eDebug, TAG, "closeConnection: UsbLayerReadThread is still alive!");
                // interrupt also sets the stop flag, so writers see isRunning false at once;
                // dropping the reference lets a later connect create a new reader.
                m_readThread.interrupt();
                m_readThread = null;
            }
        }
        MCSLogger.log(MCSLogger.eDebug, TAG, "closeConnection: UsbLayerReadThread already dead!");

        if (closeConnectionInternal()) {
            notifyForConnectionClosedInternal();
        }
    }

    /**
     * Returns true only if a connection was held; fields are cleared under the lock but the
     * release and close run outside it, so they do not hold the monitor that the reader and
     * writers need.
     */
    private boolean closeConnectionInternal() {
        UsbDeviceConnection conn;
        UsbInterface intf;

        MCSLogger.log(MCSLogger.eWarning, TAG, "closeConnectionInternal: ENTER!");
        synchronized (this) {
            conn = m_connection;
            intf = m_interface;
            m_connection = null;
            m_interface = null;
        }

        if (conn != null) {
            try {
                conn.releaseInterface(intf);
            } catch (Exception e) {
                MCSLogger.log(MCSLogger.eWarning, TAG, "Failed to release interface!", e);
            }

            try {
                conn.close();
            } catch (Exception e) {
                MCSLogger.log(MCSLogger.eError, TAG, "Failed to close the connection!", e);
            }
            // Clearing the byte count keeps bytes from an old connection from reaching readData
            // after a reconnect.
            synchronized (this) {
                m_readEndpoint = null;
                m_writeEndpoint = null;
                m_bytesAvailable = 0;
                m_errorCounter = 0;
            }
            MCSLogger.log(MCSLogger.eWarning, TAG, "closeConnectionInternal: Closed!");
            return true;
        }
        MCSLogger.log(MCSLogger.eWarning, TAG, "closeConnectionInternal: Already closed!");
        return false;
    }

    private UsbEndpoint getBulkReadEndpoint(final UsbInterface intf) {
        int count = intf.getEndpointCount();
        for (int i = 0; i < count; i++) {
            UsbEndpoint endpoint = intf.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK &&
                    endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                return endpoint;
            }
        }
        return null;
    }

    private UsbEndpoint getBulkWriteEndpoint(final UsbInterface intf) {
        int count = intf.getEndpointCount();
        for (int i = 0; i < count; i++) {
            UsbEndpoint endpoint = intf.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK &&
                    endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                return endpoint;
            }
        }
        return null;
    }

    /**
     * Listeners run on the main thread, 500 ms after the close.
     */
    private void notifyForConnectionClosedInternal() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyForConnectionClosed();
            }
        }, DELAY_BEFORE_NOTIFICATION_MS);
    }

    @Override
    public boolean isReady() {
        // Ready means a connection object is held; the reader may already be stopping.
        synchronized (this) {
            return m_connection != null;
        }
    }

    @Override
    public int readData(byte[] buffer, int maxLenght) {
        IMCSDataStats stats = getDataStats();

        int bytesRead = 0;
        try {
            synchronized (this) {
                if (m_readBuffer != null && m_bytesAvailable > 0 && maxLenght > 0) {
                    bytesRead = Math.min(m_bytesAvailable, maxLenght);

                    // copy the data
                    System.arraycopy(m_readBuffer, 0, buffer, 0, bytesRead);

                    // move the rest of the data in the beginning of the buffer
                    if (m_bytesAvailable > bytesRead) {
                        System.arraycopy(m_readBuffer, bytesRead, m_readBuffer, 0, m_bytesAvailable - bytesRead);
                    }

                    m_bytesAvailable -= bytesRead;
                }
            }

            if (stats != null && bytesRead > 0) {
                stats.onDataReceived(bytesRead);
            }
        } catch (Exception e) {
            // An exception here, such as a destination buffer shorter than the copy, closes the
            // connection and still returns bytesRead.
            MCSLogger.log(MCSLogger.eError, TAG, "readData: Encountered an exception!", e);
            closeConnection();
        }
        return bytesRead;
    }

    @Override
    public void writeDataInternal(byte[] buffer, int count) {
        IMCSDataStats stats = getDataStats();
        try {
            int offset = 0;
            while (offset < count && isReady()) {

                // Despite its name this is the chunk cap: for count 40000 below SDK 28 the pieces
                // are 16384, 16384 and 7232; from SDK 28 one call offers all 40000, and a partial
                // result just advances offset.
                int thisOffset = Build.VERSION.SDK_INT < ANDROID_P ? MAX_AOA_CHUNK_SIZE : count;
                int thisLength = Math.min(thisOffset, count - offset);

                UsbDeviceConnection connection = null;
                UsbEndpoint writeEndpoint = null;
                ReadThread readThread = null;

                synchronized (this) {
                    connection = m_connection;
                    writeEndpoint = m_writeEndpoint;
                    readThread = m_readThread;
                }

                // A file descriptor of -1 or a stopped reader counts as a closed connection.
                if (connection == null || connection.getFileDescriptor() == -1 || readThread == null || !readThread.isRunning()) {
                    MCSLogger.log(MCSLogger.ELogType.eInfo, TAG, "writeDataInternal: Connection is closed, terminating ....");

                    throw new IOException("Connection is closed.");
                } else {
                    int result = 0;
                    // The offset overload of bulkTransfer exists from API 18; older levels copy
                    // the chunk into a fresh array.
                    if (Build.VERSION.SDK_INT >= 18) {
                        result = connection.bulkTransfer(writeEndpoint, buffer, offset, thisLength, WRITE_TIMEOUT);
                    } else {
                        // NOTE: writing with bloc size > MAX_AOA_CHUNK_SIZE (16KB) is not implemented!
                        byte[] chunk = new byte[thisLength];
                        System.arraycopy(buffer, offset, chunk, 0, thisLength);
                        result = connection.bulkTransfer(writeEndpoint, chunk, thisLength, WRITE_TIMEOUT);
                    }

                    // A result of 0 matches neither branch, so the loop retries the same offset
                    // right away.
                    if (result > 0) {
                        synchronized (this) {
                            m_errorCounter = 0;
                        }
                        offset += result;
                        if (stats != null) {
                            stats.onDataSent(result);
                        }
                    } else if (result < 0) {
                        ReadThread localReadThread;
                        long counter;
                        synchronized (this) {
                            localReadThread = m_readThread;
                            m_errorCounter++;
                            counter = m_errorCounter;
                        }

                        MCSLogger.log(MCSLogger.eWarning, TAG, "writeDataInternal(" + count + ") error! count=" + counter);
                        MCSLogger.log(MCSLogger.eError, TAG,
                                String.format(Locale.US,
                                        "writeDataInternal: fd=%d readThreadAlive=%s",
                                        connection.getFileDescriptor(),
                                        localReadThread != null && localReadThread.isAlive() ? "true" : "false")
                        );

                        if (counter >= 10 || connection.getFileDescriptor() == -1 || localReadThread == null || !localReadThread.isRunning()) {
                            MCSLogger.log(MCSLogger.ELogType.eInfo, TAG, "writeDataInternal: Connection is closed, terminating ....");
                            throw new IOException("File descriptor is closed.");
                        } else {
                            Thread.sleep(50);
                        }
                    }
                }
            }
        } catch (Exception e) {
            MCSLogger.log(MCSLogger.eError, TAG,
                    "writeDataInternal caught exception, closing connection ...", e);
            closeConnection();
        }
    }


    @Override
    public boolean sendControlTransfer(int requestType, int request, int value, int index, int timeout) {
        if (!isReady()) {
            return false;
        }

        UsbDeviceConnection connection = null;
        synchronized (this) {
            connection = m_connection;
        }

        if (connection != null) {
            int result = connection.controlTransfer(requestType, request, value, index, null, 0, timeout);
            return result >= 0;
        }
        return false;
    }

    @Override
    public boolean sendControlTransfer(int requestType, int request, int value, byte[] buffer, int length, int timeout) {
        if (!isReady()) {
            return false;
        }

        UsbDeviceConnection connection = null;
        synchronized (this) {
            connection = m_connection;
        }

        if (connection != null) {
            int result = connection.controlTransfer(requestType, request, value, 0, buffer, length, timeout);
            return result == length;
        }
        return false;
    }

    public class ReadThread extends Thread {
        /**
         * Volatile because interrupt is called from other threads and isRunning is read by
         * writers.
         */
        private volatile boolean m_stopped = false;
        /**
         * Scratch buffer owned by this thread, so the blocking read runs without holding the layer
         * lock.
         */
        private byte[] m_buffer = new byte[READ_BUFFER_SIZE];

        public ReadThread() {
            setName("UsbLayerReadThread");
        }

        @Override
        public void interrupt() {
            // Setting the flag first makes isRunning false even while the thread is still blocked
            // in a read.
            m_stopped = true;
            super.interrupt();
        }

        public boolean isRunning() {
            return !m_stopped;
        }

        @SuppressLint("NewApi")
        @Override
        public void run() {
            try {
                MCSLogger.log(TAG, "UsbLayerReadThread START");
                while (!isInterrupted() && !m_stopped) {
                    int bytesLeftInBuffer = 0;
                    int bytesAvailable = 0;

                    UsbDeviceConnection connection = null;
                    UsbEndpoint readEndpoint = null;

                    synchronized (AOALayer.this) {
                        bytesLeftInBuffer = m_readBuffer.length - m_bytesAvailable;
                        bytesAvailable = m_bytesAvailable;
                        connection = m_connection;
                        readEndpoint = m_readEndpoint;
                    }
                    // A read happens only when the staging buffer is empty, so max_read is always
                    // READ_BUFFER_SIZE and a read can never overflow it.
                    if (bytesAvailable == 0) {
                        int max_read = Math.min(bytesLeftInBuffer, READ_BUFFER_SIZE);
                        // The read timeout lets the loop recheck the stop flag every 500 ms; if a
                        // close has cleared the connection, this call throws and the catch below
                        // ends the thread.
                        int bytesRead = connection.bulkTransfer(readEndpoint, m_buffer, max_read, READ_TIMEOUT_MS);
                        int bytesAvailable2 = 0;
                        synchronized (AOALayer.this) {
                            if (bytesRead > 0) {
                                System.arraycopy(m_buffer, 0, m_readBuffer, m_bytesAvailable, bytesRead);
                                m_bytesAvailable += bytesRead;
                            }
                            bytesAvailable2 = m_bytesAvailable;
                        }

                        if (bytesAvailable2 > 0) {
                            notifyForData();
                        }

                    } else {
                        // Staged bytes not yet drained by readData trigger a new notification
                        // every 10 ms until they are consumed.
                        MCSLogger.log(TAG, "ReadThread: trying to notify for bytesAvailable=" + bytesAvailable);
                        Thread.sleep(10);
                        notifyForData();
                    }
                }
            } catch (Exception e) {
                // Any failure, including the interrupt raised by closeConnection during the sleep,
                // closes the connection from this thread.
                MCSLogger.log(MCSLogger.eError, TAG, "UsbLayerReadThread encountered exception " + e.getMessage());
                closeConnection();
            } finally {
                // Marks the thread stopped on every exit, so writers stop and connect may start a
                // new reader.
                m_stopped = true;
                MCSLogger.log(MCSLogger.eWarning, TAG, "UsbLayerReadThread finished");
            }
        }
    }
}
