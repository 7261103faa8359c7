/*
 * Carries recognition results from the host's speech recognition to an app's listener across a
 * Binder connection. The host holds an IBinder, wraps it with Stub.asInterface and calls one of
 * the two methods. The Proxy writes the interface token and the arguments into a Parcel and
 * transacts. The listener's Stub subclass reads them back in the same order in onTransact and
 * calls its own implementation. Each call is synchronous, so the caller waits until the listener's
 * method returns, and an exception the Stub writes is thrown again on the calling side by
 * readException.
 */
package com.solrelio.wlsrmanager.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.solrelio.srmanager.grammar.SpeechIntent;

/**
 * Callback through which the host's speech recognition reports what it recognised for an app.
 */
public interface IWLSpeechRecognitionListenerService extends IInterface {
    void OnFreeSpeechRecognized(String rawText) throws RemoteException;

    void onIntentRecognized(SpeechIntent intent, double confidence) throws RemoteException;

    abstract class Stub extends Binder implements IWLSpeechRecognitionListenerService {
        private static final String DESCRIPTOR = "com.solrelio.wlsrmanager.interfaces.IWLSpeechRecognitionListenerService";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, and Proxy and Stub must agree on them, so
         * adding or reordering methods means changing both sides.
         */
        static final int TRANSACTION_OnFreeSpeechRecognized = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onIntentRecognized = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process queryLocalInterface returns the Stub itself, so calls go straight to
         * it without parcelling; a binder from another process gets a Proxy instead.
         */
        public static IWLSpeechRecognitionListenerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IWLSpeechRecognitionListenerService) {
                return (IWLSpeechRecognitionListenerService) iin;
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
                case TRANSACTION_OnFreeSpeechRecognized: {
                    // Throws on a parcel whose token is not this DESCRIPTOR, so a call meant for
                    // another interface is not read as this one.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    OnFreeSpeechRecognized(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onIntentRecognized: {
                    data.enforceInterface(DESCRIPTOR);
                    // An int flag in front of the intent tells null (0) from present (non-zero),
                    // matching what the Proxy writes.
                    SpeechIntent _arg0 = (data.readInt() != 0 ? SpeechIntent.CREATOR.createFromParcel(data) : null);
                    double _arg1 = data.readDouble();
                    onIntentRecognized(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IWLSpeechRecognitionListenerService {
            private final IBinder m_remote;

            Proxy(IBinder remote) {
                m_remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return m_remote;
            }

            @Override
            public void OnFreeSpeechRecognized(String rawText) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(rawText);
                    // Flags 0 makes this a two-way call that blocks until the listener's method
                    // returns.
                    m_remote.transact(Stub.TRANSACTION_OnFreeSpeechRecognized, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onIntentRecognized(SpeechIntent intent, double confidence) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and then the intent's own fields, or only 0 for null. The Stub
                    // reads in the same order, so the double must come after the intent.
                    if (intent != null) { _data.writeInt(1); intent.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeDouble(confidence);
                    m_remote.transact(Stub.TRANSACTION_onIntentRecognized, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
