/*
 * Binder glue for the level-change callback. A Stub implementation is what the driver-distraction
 * manager's registerNotification carries to the host, and a remote holder reaches it through a
 * Proxy. The Proxy sends the new level as one int under TRANSACTION_onRestrictionLevelChanged, and
 * onTransact reads it back and calls the implementation.
 */
package com.solrelio.weblink.service.interfaces.driverdistraction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback (binder interface) through which the host service reports a new driver restriction level.
 */
public interface IDriverDistractionNotification extends IInterface {
    void onRestrictionLevelChanged(int newLevel) throws RemoteException;

    abstract class Stub extends Binder implements IDriverDistractionNotification {
        private static final String DESCRIPTOR = "com.solrelio.weblink.service.interfaces.driverdistraction.IDriverDistractionNotification";
        static final int TRANSACTION_onRestrictionLevelChanged = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives back the same object when it is local, a Proxy when it is remote, and null for
         * null.
         */
        public static IDriverDistractionNotification asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDriverDistractionNotification) {
                return (IDriverDistractionNotification) iin;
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
            // Only one call code exists; any other code apart from the descriptor query goes to
            // Binder's default handling.
            if (code == TRANSACTION_onRestrictionLevelChanged) {
                data.enforceInterface(DESCRIPTOR);
                onRestrictionLevelChanged(data.readInt());
                // Marks success so that the Proxy's readException returns normally.
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDriverDistractionNotification {
            private final IBinder m_remote;

            Proxy(IBinder remote) {
                m_remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return m_remote;
            }

            @Override
            public void onRestrictionLevelChanged(int newLevel) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first so that enforceInterface on the other side accepts
                    // the call.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(newLevel);
                    m_remote.transact(TRANSACTION_onRestrictionLevelChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
