/*
 * Binder plumbing for the audio manager interface: Stub turns incoming transactions into calls on
 * a local implementation, and Proxy turns calls on a remote binder into transactions. A caller
 * gets an instance through Stub.asInterface. Each Proxy method writes the interface token and its
 * arguments into a Parcel in a fixed order, transacts with a numeric code, then reads an exception
 * header and the result. The matching onTransact case reads the same fields in the same order,
 * calls the implementation and writes the reply. Streams, notification services and observers
 * cross as binders, enums travel as their constant names, and parcelables travel behind a presence
 * flag.
 */
package com.solrelio.wlmediamanager.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.solrelio.wlmediamanager.EAudioFocusState;
import com.solrelio.wlmediamanager.EAudioOutputTypeWrapper;
import com.solrelio.wlmediamanager.WLAudioChannelConfig;
import com.solrelio.wlmediamanager.WLAudioFormat;

/**
 * The host service's audio manager (bound as EServiceInterface.AUDIO_MANAGER): audio focus and audio streams
 * to the head unit, the playback mode, and the audio channel configuration (interface revision 2).
 */
public interface IWLAudioManager extends IInterface {
    int getInterfaceRevision() throws RemoteException;

    /**
     * Returns null when the service returned null, because the state travels as a name and an
     * absent name decodes to null.
     */
    EAudioFocusState requestAudioFocus(String appId, IWLAudioStream stream) throws RemoteException;

    void abandonAudioFocus(String appId, IWLAudioStream stream) throws RemoteException;

    /**
     * Returns the stream the service created for the channel, or null. The notification service is
     * passed as a binder, so the service can call back into it later.
     */
    IWLAudioStream startAudioStream(String appId, int channelID, WLAudioFormat format, EAudioFocusState focus, IWLAudioStreamNotificationService notification) throws RemoteException;

    EAudioOutputTypeWrapper getAudioPlaybackMode() throws RemoteException;

    int getPreroll() throws RemoteException;

    int getMuxOffset() throws RemoteException;

    WLAudioChannelConfig getChannelConfig() throws RemoteException;

    void registerChannelConfigObserver(IChannelConfigObserver observer) throws RemoteException;

    void unregisterChannelConfigObserver(IChannelConfigObserver observer) throws RemoteException;

    boolean isAudiChannelStarted(int channelID) throws RemoteException;

    boolean startAudioChannel(int channelID) throws RemoteException;

    boolean stopAudioChannel(int channelID) throws RemoteException;

    /**
     * Server-side base: a service subclasses Stub, implements the interface methods and hands the
     * Stub out as its binder.
     */
    abstract class Stub extends Binder implements IWLAudioManager {
        /**
         * Every Proxy call writes this token first and every onTransact case checks it, so both
         * ends must use the identical string or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.solrelio.wlmediamanager.interfaces.IWLAudioManager";
        /**
         * Codes are positional offsets from FIRST_CALL_TRANSACTION, and client and service must
         * share the same numbering. Inserting or reordering a method shifts every later code, and
         * an older peer would then run the wrong method.
         */
        static final int TRANSACTION_getInterfaceRevision = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_requestAudioFocus = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_abandonAudioFocus = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_startAudioStream = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getAudioPlaybackMode = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getPreroll = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getMuxOffset = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getChannelConfig = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_registerChannelConfigObserver = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_unregisterChannelConfigObserver = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_isAudiChannelStarted = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_startAudioChannel = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_stopAudioChannel = IBinder.FIRST_CALL_TRANSACTION + 12;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on this binder
            // returns the Stub itself.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. If the binder lives in this process, queryLocalInterface
         * returns the Stub and calls go straight to it with no parceling; otherwise each call here
         * wraps the binder in a new Proxy.
         */
        public static IWLAudioManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IWLAudioManager) {
                return (IWLAudioManager) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Decodes an enum sent by name, and a null name gives null. A name with no matching
         * constant on this side makes Enum.valueOf throw IllegalArgumentException, so renaming or
         * removing an EAudioFocusState constant breaks peers that still send the old name.
         */
        static <E extends Enum<E>> E enumOf(Class<E> type, String name) {
            return name != null ? Enum.valueOf(type, name) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Replies with DESCRIPTOR to the framework's interface-descriptor query, before any
            // token check or argument reading.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getInterfaceRevision: {
                    // Each case first checks the token the Proxy wrote; a mismatch throws
                    // SecurityException instead of misreading the arguments.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getInterfaceRevision();
                    // Writes the zero exception header that the Proxy's readException expects
                    // ahead of the result. If the implementation throws, this line is never
                    // reached.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_requestAudioFocus: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // The stream arrives as a binder. asInterface gives null for a null binder,
                    // the local object if the stream lives in this process, or a Proxy otherwise.
                    IWLAudioStream _arg1 = IWLAudioStream.Stub.asInterface(data.readStrongBinder());
                    EAudioFocusState _result = requestAudioFocus(_arg0, _arg1);
                    reply.writeNoException();
                    // The focus state is sent as its constant name, or as null when the
                    // implementation returned null; Proxy.requestAudioFocus decodes it with
                    // enumOf.
                    reply.writeString(_result != null ? _result.name() : null);
                    return true;
                }
                case TRANSACTION_abandonAudioFocus: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    IWLAudioStream _arg1 = IWLAudioStream.Stub.asInterface(data.readStrongBinder());
                    abandonAudioFocus(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startAudioStream: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    // A leading int of 0 means the format was null; any other value means a
                    // WLAudioFormat follows, read by its CREATOR. The focus name and the
                    // notification binder are read after it, in the order Proxy.startAudioStream
                    // wrote them.
                    WLAudioFormat _arg2 = (data.readInt() != 0 ? WLAudioFormat.CREATOR.createFromParcel(data) : null);
                    EAudioFocusState _arg3 = enumOf(EAudioFocusState.class, data.readString());
                    IWLAudioStreamNotificationService _arg4 = IWLAudioStreamNotificationService.Stub.asInterface(data.readStrongBinder());
                    IWLAudioStream _result = startAudioStream(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    // The new stream goes back as a binder so the caller can make IWLAudioStream
                    // calls on it; null stays null.
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getAudioPlaybackMode: {
                    data.enforceInterface(DESCRIPTOR);
                    EAudioOutputTypeWrapper _result = getAudioPlaybackMode();
                    reply.writeNoException();
                    // Same presence flag as the format: 1 and the wrapper's fields, or just 0 for
                    // null.
                    if (_result != null) { reply.writeInt(1); _result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case TRANSACTION_getPreroll: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getPreroll();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getMuxOffset: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getMuxOffset();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getChannelConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    WLAudioChannelConfig _result = getChannelConfig();
                    reply.writeNoException();
                    if (_result != null) { reply.writeInt(1); _result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case TRANSACTION_registerChannelConfigObserver: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same binder-to-interface conversion as for streams; a null binder gives a
                    // null observer.
                    IChannelConfigObserver _arg0 = IChannelConfigObserver.Stub.asInterface(data.readStrongBinder());
                    registerChannelConfigObserver(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterChannelConfigObserver: {
                    data.enforceInterface(DESCRIPTOR);
                    IChannelConfigObserver _arg0 = IChannelConfigObserver.Stub.asInterface(data.readStrongBinder());
                    unregisterChannelConfigObserver(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isAudiChannelStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    boolean _result = isAudiChannelStarted(_arg0);
                    reply.writeNoException();
                    // Booleans travel as 1 or 0, and the Proxy treats any nonzero int as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_startAudioChannel: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    boolean _result = startAudioChannel(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stopAudioChannel: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    boolean _result = stopAudioChannel(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                default:
                    // Unknown codes go to Binder.onTransact, which handles the framework's own
                    // codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side, used when the service lives in another process. It holds only the remote
         * binder and keeps no state of its own between calls.
         */
        private static class Proxy implements IWLAudioManager {
            private final IBinder m_remote;

            Proxy(IBinder remote) {
                m_remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return m_remote;
            }

            @Override
            public int getInterfaceRevision() throws RemoteException {
                // Each call takes a request Parcel and a reply Parcel from the pool and returns
                // both in finally, so they go back even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call: the thread blocks until the service's
                    // onTransact has run and filled _reply. A dead remote process surfaces as a
                    // RemoteException from transact.
                    m_remote.transact(Stub.TRANSACTION_getInterfaceRevision, _data, _reply, 0);
                    // Rethrows any exception the service wrote in place of the zero header. The
                    // result is read only after this check, so the read order must match the
                    // Stub's writes exactly.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public EAudioFocusState requestAudioFocus(String appId, IWLAudioStream stream) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    // The stream is passed by its binder, so the service receives a handle that
                    // calls back into this stream object rather than a copy of it.
                    _data.writeStrongBinder(stream != null ? stream.asBinder() : null);
                    m_remote.transact(Stub.TRANSACTION_requestAudioFocus, _data, _reply, 0);
                    _reply.readException();
                    return enumOf(EAudioFocusState.class, _reply.readString());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void abandonAudioFocus(String appId, IWLAudioStream stream) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeStrongBinder(stream != null ? stream.asBinder() : null);
                    m_remote.transact(Stub.TRANSACTION_abandonAudioFocus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IWLAudioStream startAudioStream(String appId, int channelID, WLAudioFormat format, EAudioFocusState focus, IWLAudioStreamNotificationService notification) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeInt(channelID);
                    // Writes a presence flag, then the format's fields, which is the layout the
                    // Stub reads in its startAudioStream case. A null focus is sent as a null
                    // string and decodes back to null.
                    if (format != null) { _data.writeInt(1); format.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeString(focus != null ? focus.name() : null);
                    _data.writeStrongBinder(notification != null ? notification.asBinder() : null);
                    m_remote.transact(Stub.TRANSACTION_startAudioStream, _data, _reply, 0);
                    _reply.readException();
                    // Wraps the returned binder; a null binder yields null, so callers must check
                    // before using the stream.
                    return IWLAudioStream.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public EAudioOutputTypeWrapper getAudioPlaybackMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    m_remote.transact(Stub.TRANSACTION_getAudioPlaybackMode, _data, _reply, 0);
                    _reply.readException();
                    // Reads the flag the Stub wrote: 0 means the service returned null, and
                    // anything else means an EAudioOutputTypeWrapper follows.
                    return (_reply.readInt() != 0 ? EAudioOutputTypeWrapper.CREATOR.createFromParcel(_reply) : null);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPreroll() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    m_remote.transact(Stub.TRANSACTION_getPreroll, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getMuxOffset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    m_remote.transact(Stub.TRANSACTION_getMuxOffset, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public WLAudioChannelConfig getChannelConfig() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    m_remote.transact(Stub.TRANSACTION_getChannelConfig, _data, _reply, 0);
                    _reply.readException();
                    return (_reply.readInt() != 0 ? WLAudioChannelConfig.CREATOR.createFromParcel(_reply) : null);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerChannelConfigObserver(IChannelConfigObserver observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the observer's binder crosses; a null observer is sent as a null
                    // binder.
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    m_remote.transact(Stub.TRANSACTION_registerChannelConfigObserver, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterChannelConfigObserver(IChannelConfigObserver observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    m_remote.transact(Stub.TRANSACTION_unregisterChannelConfigObserver, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isAudiChannelStarted(int channelID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channelID);
                    m_remote.transact(Stub.TRANSACTION_isAudiChannelStarted, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int means true, matching the 1 or 0 the Stub writes.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean startAudioChannel(int channelID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channelID);
                    m_remote.transact(Stub.TRANSACTION_startAudioChannel, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean stopAudioChannel(int channelID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channelID);
                    m_remote.transact(Stub.TRANSACTION_stopAudioChannel, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
