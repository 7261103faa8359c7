/*
 * Binder plumbing for the permission-result callback. Code on the app side extends Stub so the
 * object can be passed across processes. asInterface turns a received IBinder back into this
 * interface: the local object itself, or a Proxy that wraps the remote binder.
 */
package com.solrelio.weblink.service.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder registered with IPermissionManager to receive the results of permission requests; the permission
 * service defines its calls.
 */
public interface IPermissionResultReceiver extends IInterface {
    abstract class Stub extends Binder implements IPermissionResultReceiver {
        private static final String DESCRIPTOR = "com.solrelio.weblink.service.interfaces.IPermissionResultReceiver";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process can find it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPermissionResultReceiver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder lives in this process; the object is then used
            // directly instead of through a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPermissionResultReceiver) {
                return (IPermissionResultReceiver) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IPermissionResultReceiver {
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
