/*
 * Binder plumbing for a single audio stream: Stub dispatches incoming transactions to a local
 * stream implementation, and Proxy sends a remote stream's calls as transactions. The stream
 * object is created on one side and handed across as a binder, by the audio manager's
 * startAudioStream and by the notification callbacks, and each side wraps it with
 * Stub.asInterface. Audio bytes flow through writeData or writeDataWithTime as a byte array plus
 * an offset and a size, while pause, flush, close and the getters carry small control values.
 * Every Proxy call uses flags 0, so a write returns only after the remote implementation has
 * handled it.
 */
package com.solrelio.wlmediamanager.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.solrelio.wlmediamanager.WLAudioFormat;

/**
 * An audio stream to the head unit, opened through IWLAudioManager.startAudioStream.
 */
public interface IWLAudioStream extends IInterface {
    void pauseStream(boolean paused) throws RemoteException;

    void flush() throws RemoteException;

    void closeStream() throws RemoteException;

    void writeData(byte[] data, int offset, int size) throws RemoteException;

    void writeDataWithTime(byte[] data, int offset, int size, long presentationTimeUs) throws RemoteException;

    long getPlaybackPositionUs() throws RemoteException;

    int getChannelID() throws RemoteException;

    WLAudioFormat getFormat() throws RemoteException;

    /**
     * Base class that a stream implementation extends; its asBinder is the object sent across
     * processes.
     */
    abstract class Stub extends Binder implements IWLAudioStream {
        /**
         * This descriptor differs from the manager's, so queryLocalInterface matches this Stub
         * only for IWLAudioStream lookups, and enforceInterface rejects transactions meant for
         * another interface.
         */
        private static final String DESCRIPTOR = "com.solrelio.wlmediamanager.interfaces.IWLAudioStream";
        /**
         * Codes are positional, as in the manager; both ends must be built from the same method
         * order.
         */
        static final int TRANSACTION_pauseStream = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_flush = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_closeStream = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_writeData = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_writeDataWithTime = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getPlaybackPositionUs = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getChannelID = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getFormat = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder in this process returns the Stub itself, and any
         * other binder gets a new Proxy.
         */
        public static IWLAudioStream asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IWLAudioStream) {
                return (IWLAudioStream) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_pauseStream: {
                    data.enforceInterface(DESCRIPTOR);
                    // The pause flag crosses as an int, and any nonzero value means paused.
                    boolean _arg0 = data.readInt() != 0;
                    pauseStream(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_flush: {
                    data.enforceInterface(DESCRIPTOR);
                    flush();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_closeStream: {
                    data.enforceInterface(DESCRIPTOR);
                    closeStream();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_writeData: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray rebuilds the whole array the Proxy sent, or null if it sent
                    // null. Offset and size follow as plain ints, and the implementation receives
                    // the full array to apply them itself.
                    byte[] _arg0 = data.createByteArray();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    writeData(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_writeDataWithTime: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    // The presentation time is read last, after offset and size, which is the
                    // order writeDataWithTime writes them.
                    long _arg3 = data.readLong();
                    writeDataWithTime(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPlaybackPositionUs: {
                    data.enforceInterface(DESCRIPTOR);
                    long _result = getPlaybackPositionUs();
                    reply.writeNoException();
                    // The position travels as a long, so its full 64-bit range reaches the caller.
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getChannelID: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getChannelID();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getFormat: {
                    data.enforceInterface(DESCRIPTOR);
                    WLAudioFormat _result = getFormat();
                    reply.writeNoException();
                    // A presence flag of 1 is followed by the format's fields; a null format is
                    // sent as just 0.
                    if (_result != null) { reply.writeInt(1); _result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                default:
                    // Unknown codes fall through to Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side of a stream that lives in another process; it only forwards calls through
         * the held binder.
         */
        private static class Proxy implements IWLAudioStream {
            private final IBinder m_remote;

            Proxy(IBinder remote) {
                m_remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return m_remote;
            }

            @Override
            public void pauseStream(boolean paused) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true is sent as 1 and false as 0.
                    _data.writeInt(paused ? 1 : 0);
                    m_remote.transact(Stub.TRANSACTION_pauseStream, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void flush() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    m_remote.transact(Stub.TRANSACTION_flush, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void closeStream() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    m_remote.transact(Stub.TRANSACTION_closeStream, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void writeData(byte[] data, int offset, int size) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeByteArray sends the entire array, not only the range from offset to
                    // offset plus size, and the two ints go across unchanged. For example, a
                    // 4096-byte buffer with offset 1024 and size 512 transfers all 4096 bytes plus
                    // 1024 and 512, so the array's length is what counts toward the binder
                    // transaction size.
                    _data.writeByteArray(data);
                    _data.writeInt(offset);
                    _data.writeInt(size);
                    m_remote.transact(Stub.TRANSACTION_writeData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void writeDataWithTime(byte[] data, int offset, int size, long presentationTimeUs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    _data.writeInt(offset);
                    _data.writeInt(size);
                    // The time is written after size, which is where the Stub reads it.
                    _data.writeLong(presentationTimeUs);
                    m_remote.transact(Stub.TRANSACTION_writeDataWithTime, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getPlaybackPositionUs() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    m_remote.transact(Stub.TRANSACTION_getPlaybackPositionUs, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, so a remote failure throws here instead of
                    // returning a position.
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getChannelID() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    m_remote.transact(Stub.TRANSACTION_getChannelID, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public WLAudioFormat getFormat() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    m_remote.transact(Stub.TRANSACTION_getFormat, _data, _reply, 0);
                    _reply.readException();
                    // Reads the presence flag first: 0 returns null without touching the CREATOR.
                    return (_reply.readInt() != 0 ? WLAudioFormat.CREATOR.createFromParcel(_reply) : null);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
