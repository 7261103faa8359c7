/*
 * Turns the predicate binder into a usable interface. An object built from Stub is registered
 * under DESCRIPTOR. asInterface hands back that same object when the binder is local, or wraps a
 * remote binder in a Proxy whose only member returns it.
 */
package com.solrelio.weblink.service.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder handed to IPermissionManager with an extended permission request (its "out" argument), through which
 * the permission service answers the request; the service defines its calls.
 */
public interface IPredicate extends IInterface {
    abstract class Stub extends Binder implements IPredicate {
        private static final String DESCRIPTOR = "com.solrelio.weblink.service.interfaces.IPredicate";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, so callers must check the result.
         */
        public static IPredicate asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPredicate) {
                return (IPredicate) iin;
            }
            // Reached for a binder from another process, where queryLocalInterface gave nothing of
            // this type.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IPredicate {
            private final IBinder m_remote;

            Proxy(IBinder remote) {
                m_remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return m_remote;
            }
        }
    }
}
