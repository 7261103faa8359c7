/*
 * Binder interface to a speech recognition service, with a Stub that the service side extends and
 * a Proxy that clients get from asInterface. A Proxy call writes the interface token and its
 * arguments into a Parcel, sends them under a fixed transaction code, and reads back a status and
 * any result. onTransact in the Stub reads the same fields in the same order and calls the
 * matching method. Both sides must agree on the codes, the argument order and the 1 or 0 flag
 * written before each parcelable, so a change on one side needs the same change on the other.
 */
package com.solrelio.wlsrmanager.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The host service's speech recognition (bound as EServiceInterface.SPEECH_RECOGNITION): each app (appId) adds its
 * grammars and contexts, activates recognition and registers for the intents recognised from its grammars.
 */
public interface IWLSRManager extends IInterface {
    /**
     * Every method ends with the app id, written as a string after any other argument, and the
     * three boolean calls return their answer as an int, 1 or 0.
     */
    boolean activate(String appId) throws RemoteException;

    boolean deactivate(String appId) throws RemoteException;

    boolean isActive(String appId) throws RemoteException;

    int addGrammar(WLSpeechGrammar grammar, String appId) throws RemoteException;

    void removeGrammar(int grammarID, String appId) throws RemoteException;

    void clearGrammar(String appId) throws RemoteException;

    void addContext(WLSpeechContext context, String appId) throws RemoteException;

    void removeContext(WLSpeechContext context, String appId) throws RemoteException;

    void clearContext(String appId) throws RemoteException;

    void registerRecognizedNotification(IWLSpeechRecognitionListenerService listener, String appId) throws RemoteException;

    void unregisterRecognizedNotification(IWLSpeechRecognitionListenerService listener, String appId) throws RemoteException;

    /**
     * Service objects extend this and implement the methods; the constructor registers the object
     * under DESCRIPTOR, so a caller in the same process gets it back from asInterface unwrapped.
     */
    abstract class Stub extends Binder implements IWLSRManager {
        /**
         * Written as the interface token of every call and checked by enforceInterface, so a
         * Parcel meant for another interface is refused; it is also the reply to
         * INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.solrelio.wlsrmanager.interfaces.IWLSRManager";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in method order; renumbering one makes a peer
         * built against the old numbers call the wrong method.
         */
        static final int TRANSACTION_activate = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_deactivate = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isActive = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_addGrammar = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_removeGrammar = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_clearGrammar = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_addContext = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_removeContext = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_clearContext = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_registerRecognizedNotification = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_unregisterRecognizedNotification = IBinder.FIRST_CALL_TRANSACTION + 10;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in this process yields the service object itself, so
         * calls run directly with no parceling; any other binder is wrapped in a Proxy that sends
         * each call as a transaction.
         */
        public static IWLSRManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IWLSRManager) {
                return (IWLSRManager) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, unlike the Proxy, which hands back the remote one.
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The standard descriptor query is answered before any token check, since it carries
            // none.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_activate: {
                    // Each case checks the token first; Parcel.enforceInterface throws
                    // SecurityException when it does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean _result = activate(_arg0);
                    // The status goes before the result because the Proxy calls readException
                    // first and only then reads the value.
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_deactivate: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean _result = deactivate(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isActive: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean _result = isActive(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_addGrammar: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int of 0 stands for a null grammar; otherwise the grammar's
                    // CREATOR rebuilds it from the bytes that follow.
                    WLSpeechGrammar _arg0 = (data.readInt() != 0 ? WLSpeechGrammar.CREATOR.createFromParcel(data) : null);
                    String _arg1 = data.readString();
                    int _result = addGrammar(_arg0, _arg1);
                    reply.writeNoException();
                    // The int from the implementation is written back unchanged.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_removeGrammar: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the int id and then the app id, the order in which the Proxy writes
                    // them.
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    removeGrammar(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearGrammar: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    clearGrammar(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addContext: {
                    data.enforceInterface(DESCRIPTOR);
                    WLSpeechContext _arg0 = (data.readInt() != 0 ? WLSpeechContext.CREATOR.createFromParcel(data) : null);
                    String _arg1 = data.readString();
                    addContext(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeContext: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same presence flag as for addContext, so a null context is passed through as
                    // null.
                    WLSpeechContext _arg0 = (data.readInt() != 0 ? WLSpeechContext.CREATOR.createFromParcel(data) : null);
                    String _arg1 = data.readString();
                    removeContext(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearContext: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    clearContext(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerRecognizedNotification: {
                    data.enforceInterface(DESCRIPTOR);
                    // The caller's listener arrives as a binder and is turned into an
                    // IWLSpeechRecognitionListenerService through that interface's Stub, so the
                    // implementation can call it.
                    IWLSpeechRecognitionListenerService _arg0 = IWLSpeechRecognitionListenerService.Stub.asInterface(data.readStrongBinder());
                    String _arg1 = data.readString();
                    registerRecognizedNotification(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterRecognizedNotification: {
                    data.enforceInterface(DESCRIPTOR);
                    IWLSpeechRecognitionListenerService _arg0 = IWLSpeechRecognitionListenerService.Stub.asInterface(data.readStrongBinder());
                    String _arg1 = data.readString();
                    unregisterRecognizedNotification(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes outside this interface go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: each method obtains a data and a reply Parcel, writes DESCRIPTOR and then
         * its arguments, and transacts with flags 0, so the call blocks until the service replies;
         * both parcels are recycled in finally, even when transact throws.
         */
        private static class Proxy implements IWLSRManager {
            private final IBinder m_remote;

            Proxy(IBinder remote) {
                m_remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not this object.
                return m_remote;
            }

            @Override
            public boolean activate(String appId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    m_remote.transact(Stub.TRANSACTION_activate, _data, _reply, 0);
                    // Rethrows an exception that the service wrote into the reply, before any
                    // result is read.
                    _reply.readException();
                    // Any nonzero int counts as true.
                    return _reply.readInt() != 0;
                } finally {
                    // Both parcels are recycled only after the reply's values have been read.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean deactivate(String appId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    m_remote.transact(Stub.TRANSACTION_deactivate, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isActive(String appId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    m_remote.transact(Stub.TRANSACTION_isActive, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int addGrammar(WLSpeechGrammar grammar, String appId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The 1 or 0 flag lets onTransact decide whether to unparcel a grammar or pass
                    // null.
                    if (grammar != null) { _data.writeInt(1); grammar.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeString(appId);
                    m_remote.transact(Stub.TRANSACTION_addGrammar, _data, _reply, 0);
                    _reply.readException();
                    // Returns the int that the service's addGrammar produced.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeGrammar(int grammarID, String appId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The id goes before the app id, matching the Stub's read order.
                    _data.writeInt(grammarID);
                    _data.writeString(appId);
                    m_remote.transact(Stub.TRANSACTION_removeGrammar, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearGrammar(String appId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    m_remote.transact(Stub.TRANSACTION_clearGrammar, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addContext(WLSpeechContext context, String appId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same presence flag as for grammars, written before the context's own fields.
                    if (context != null) { _data.writeInt(1); context.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeString(appId);
                    m_remote.transact(Stub.TRANSACTION_addContext, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeContext(WLSpeechContext context, String appId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (context != null) { _data.writeInt(1); context.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeString(appId);
                    m_remote.transact(Stub.TRANSACTION_removeContext, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearContext(String appId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    m_remote.transact(Stub.TRANSACTION_clearContext, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerRecognizedNotification(IWLSpeechRecognitionListenerService listener, String appId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the listener's binder is sent, or null for a null listener; the Stub
                    // rebuilds an interface around it.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    _data.writeString(appId);
                    m_remote.transact(Stub.TRANSACTION_registerRecognizedNotification, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterRecognizedNotification(IWLSpeechRecognitionListenerService listener, String appId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Unregistering sends the listener's binder in the same way as registration.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    _data.writeString(appId);
                    m_remote.transact(Stub.TRANSACTION_unregisterRecognizedNotification, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
