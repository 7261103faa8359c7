/*
 * Binder plumbing for the callback that reports a stream's lifecycle. The receiving side extends
 * Stub to get onAudioStreamStarted, onAudioStreamClosed and onAudioFocusChanged, and the manager's
 * Stub wraps the notification binder passed to startAudioStream so it can call back. Each callback
 * carries the stream as a binder, which the receiver rewraps with IWLAudioStream.Stub.asInterface.
 * It also carries a channel ID, a format behind a presence flag, an int reason or a focus state
 * sent by name. Proxy calls use flags 0, so the reporting thread waits until the callback returns.
 */
package com.solrelio.wlmediamanager.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.solrelio.wlmediamanager.EAudioFocusState;
import com.solrelio.wlmediamanager.WLAudioFormat;

/**
 * Callback through which the host service reports a stream's start, close and audio focus changes.
 */
public interface IWLAudioStreamNotificationService extends IInterface {
    void onAudioStreamStarted(int channelID, WLAudioFormat format, IWLAudioStream stream) throws RemoteException;

    void onAudioStreamClosed(int channelID, IWLAudioStream stream, int reason) throws RemoteException;

    void onAudioFocusChanged(IWLAudioStream stream, EAudioFocusState newState) throws RemoteException;

    /**
     * Base class for the callback receiver; its binder is what a caller passes to
     * startAudioStream.
     */
    abstract class Stub extends Binder implements IWLAudioStreamNotificationService {
        private static final String DESCRIPTOR = "com.solrelio.wlmediamanager.interfaces.IWLAudioStreamNotificationService";
        /**
         * Positional codes; sender and receiver must agree on the method order.
         */
        static final int TRANSACTION_onAudioStreamStarted = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onAudioStreamClosed = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onAudioFocusChanged = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a binder in this process returns the Stub itself, and any
         * other binder is wrapped in a new Proxy.
         */
        public static IWLAudioStreamNotificationService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IWLAudioStreamNotificationService) {
                return (IWLAudioStreamNotificationService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Same decoding as the manager Stub's enumOf: a null name gives null, and an unknown name
         * throws IllegalArgumentException.
         */
        static <E extends Enum<E>> E enumOf(Class<E> type, String name) {
            return name != null ? Enum.valueOf(type, name) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onAudioStreamStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // The channel ID comes first, then the format flag and fields, then the stream
                    // binder, which is the order the Proxy writes them.
                    WLAudioFormat _arg1 = (data.readInt() != 0 ? WLAudioFormat.CREATOR.createFromParcel(data) : null);
                    IWLAudioStream _arg2 = IWLAudioStream.Stub.asInterface(data.readStrongBinder());
                    onAudioStreamStarted(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAudioStreamClosed: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // Here the stream binder comes before the reason int, unlike the started
                    // callback, where it comes after the format; each case must read in its own
                    // Proxy's order.
                    IWLAudioStream _arg1 = IWLAudioStream.Stub.asInterface(data.readStrongBinder());
                    int _arg2 = data.readInt();
                    onAudioStreamClosed(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAudioFocusChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    IWLAudioStream _arg0 = IWLAudioStream.Stub.asInterface(data.readStrongBinder());
                    // Decodes the focus state from its constant name; a null name gives a null
                    // state.
                    EAudioFocusState _arg1 = enumOf(EAudioFocusState.class, data.readString());
                    onAudioFocusChanged(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sender side, held by whoever reports stream events to a receiver in another process.
         */
        private static class Proxy implements IWLAudioStreamNotificationService {
            private final IBinder m_remote;

            Proxy(IBinder remote) {
                m_remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return m_remote;
            }

            @Override
            public void onAudioStreamStarted(int channelID, WLAudioFormat format, IWLAudioStream stream) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channelID);
                    // Presence flag then fields, matching what the Stub's onAudioStreamStarted
                    // case reads.
                    if (format != null) { _data.writeInt(1); format.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeStrongBinder(stream != null ? stream.asBinder() : null);
                    m_remote.transact(Stub.TRANSACTION_onAudioStreamStarted, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAudioStreamClosed(int channelID, IWLAudioStream stream, int reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channelID);
                    _data.writeStrongBinder(stream != null ? stream.asBinder() : null);
                    _data.writeInt(reason);
                    m_remote.transact(Stub.TRANSACTION_onAudioStreamClosed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAudioFocusChanged(IWLAudioStream stream, EAudioFocusState newState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(stream != null ? stream.asBinder() : null);
                    // The focus state is sent by name, so both sides need an EAudioFocusState
                    // constant of that name.
                    _data.writeString(newState != null ? newState.name() : null);
                    m_remote.transact(Stub.TRANSACTION_onAudioFocusChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
