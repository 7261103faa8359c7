/*
 * Defines a Binder IPC contract for handing a WLAudioChannelConfig to an observer that may live in
 * another process. Callers turn an IBinder into an observer with Stub.asInterface, which returns
 * the local object in the same process and a Proxy otherwise. The Proxy writes the interface
 * token, a presence flag and the config into a Parcel and sends it one-way under transaction code
 * 1. Stub.onTransact reverses those steps and calls onChannelConfigurationReceived. A static
 * default implementation, set once, receives calls that the remote binder does not handle.
 */
package com.solrelio.wlmediamanager.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.solrelio.wlmediamanager.WLAudioChannelConfig;

public interface IChannelConfigObserver extends IInterface {

    /**
     * May receive null, because both sides write or read an int flag before the optional config
     * parcel.
     */
    void onChannelConfigurationReceived(WLAudioChannelConfig config) throws RemoteException;


    abstract class Stub extends Binder implements IChannelConfigObserver {
        private static final String DESCRIPTOR = "com.solrelio.wlmediamanager.interfaces.IChannelConfigObserver";

        /**
         * Proxy.transact and the case 1 branch in onTransact must use the same code.
         */
        public static final int TRANSACTION_onChannelConfigurationReceived = 1;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in asInterface
            // finds it and same-process calls skip marshalling.
            this.attachInterface(this, "com.solrelio.wlmediamanager.interfaces.IChannelConfigObserver");
        }

        public static IChannelConfigObserver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.solrelio.wlmediamanager.interfaces.IChannelConfigObserver");
                // A local match is returned as is; any other binder is wrapped in a Proxy that
                // marshals every call.
                return localInterface != null && localInterface instanceof IChannelConfigObserver ? (IChannelConfigObserver) localInterface : new Proxy(binder);
            }
        }

        public static IChannelConfigObserver getDefaultImpl() {
            return IChannelConfigObserver.Stub.Proxy.sDefaultImpl;
        }

        /**
         * Sets a Default implementation
         *
         * @return true if successful
         */
        public static boolean setDefaultImpl(IChannelConfigObserver impl) {
            // Once a default is stored, any later call throws, even with null; before that,
            // passing null only returns false.
            if (IChannelConfigObserver.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                IChannelConfigObserver.Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // interface descriptor query
                case 1598968902:
                    reply.writeString("com.solrelio.wlmediamanager.interfaces.IChannelConfigObserver");
                    return true;
                case 1:
                    // Checks the token that the Proxy wrote with writeInterfaceToken and throws if
                    // it does not match, before any payload is read.
                    data.enforceInterface("com.solrelio.wlmediamanager.interfaces.IChannelConfigObserver");
                    WLAudioChannelConfig config;
                    // A flag of 0 means the sender passed null; a non-zero flag means the config's
                    // parcel follows.
                    if (0 != data.readInt()) {
                        config = WLAudioChannelConfig.CREATOR.createFromParcel(data);
                    } else {
                        config = null;
                    }

                    // No reply is written, which matches the Proxy passing a null reply for its
                    // one-way call.
                    this.onChannelConfigurationReceived(config);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IChannelConfigObserver {
            private IBinder mRemote;
            /**
             * Shared by all Proxy instances and written only through Stub.setDefaultImpl.
             */
            public static IChannelConfigObserver sDefaultImpl;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.solrelio.wlmediamanager.interfaces.IChannelConfigObserver";
            }

            public void onChannelConfigurationReceived(WLAudioChannelConfig config) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.solrelio.wlmediamanager.interfaces.IChannelConfigObserver");
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Flag 1 is FLAG_ONEWAY, so the call does not wait for the receiver; the
                    // default is used only when transact returns false and a default has been set.
                    if (this.mRemote.transact(1, data, null, 1) || IChannelConfigObserver.Stub.getDefaultImpl() == null) {
                        return;
                    }

                    IChannelConfigObserver.Stub.getDefaultImpl().onChannelConfigurationReceived(config);
                } finally {
                    // Runs in finally, so the pooled Parcel is returned even when transact or the
                    // default throws.
                    data.recycle();
                }

            }
        }
    }

    /**
     * Does nothing and has no binder, because asBinder returns null.
     */
    class Default implements IChannelConfigObserver {

        public void onChannelConfigurationReceived(WLAudioChannelConfig config) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
