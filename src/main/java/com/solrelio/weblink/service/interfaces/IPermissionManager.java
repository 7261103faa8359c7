/*
 * Defines a cross-process contract for registering, checking and requesting permissions over
 * Android Binder, with a client-side marshaller and a service-side dispatcher. A caller turns an
 * IBinder into an IPermissionManager with Stub.asInterface, which returns the service object
 * directly in the same process or wraps a remote binder in Proxy. Proxy writes the descriptor
 * token, then each argument, into a Parcel and sends it under a fixed transaction code; the
 * service subclasses Stub, whose onTransact checks the token, reads the arguments in the same
 * order and calls the implementation. Eleven methods return nothing and are sent one-way, so the
 * caller neither waits nor receives a reply or remote exception; the six check and get methods
 * wait for a reply. A static fallback implementation, shared by all proxies, receives a call when
 * transact returns false.
 */
package com.solrelio.weblink.service.interfaces;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each of the seventeen methods throws RemoteException because the call may cross a process
 * boundary and the link can fail. Object parameters arrive in two ways: Intent is parcelled by
 * value, while IPredicate and IPermissionResultReceiver are passed as binder references.
 */
public interface IPermissionManager extends IInterface {
    void addOptionalBasicPermission(String permission, int requestCode) throws RemoteException;
    /**
     * The IPredicate argument is sent as a binder reference, so across processes the receiving
     * side holds a proxy that calls back into the caller's object rather than a copy.
     */
    void addOptionalExtPermission(String permission, String errorMessage, int requestCode, IPredicate out) throws RemoteException;
    void addRequiredBasicPermission(String permission, int requestCode) throws RemoteException;
    void addRequiredExtPermission(String permission, String errorMessage, int requestCode, IPredicate out) throws RemoteException;
    boolean checkBasicPermission(String permission) throws RemoteException;
    boolean checkOptionalPermission(int requestCode) throws RemoteException;
    boolean checkRequiredPermission(int requestCode) throws RemoteException;
    int getOptionalPermissionRequestCode(String permission) throws RemoteException;
    int getPermissionRequestCode(String permission) throws RemoteException;
    int getRequiredPermissionRequestCode(String permission) throws RemoteException;
    void registerPermissionResultReceiver(IPermissionResultReceiver receiver) throws RemoteException;
    void requestBasicPermission(String permission, int requestCode) throws RemoteException;
    /**
     * Unlike the add*ExtPermission methods, this one sends requestCode after the predicate binder;
     * each side keeps its own order consistent with the other.
     */
    void requestExtPermission(Intent intent, IPredicate out, int requestCode) throws RemoteException;
    void requestOptionalPermission(int requestCode) throws RemoteException;
    void requestRequiredPermission(int requestCode) throws RemoteException;
    void requestRequiredPermissions() throws RemoteException;
    void unregisterPermissionResultReceiver(IPermissionResultReceiver receiver) throws RemoteException;

    /**
     * Base class for the service side: the subclass supplies the seventeen methods, and the
     * instance is itself the Binder that is handed to clients.
     */
    public static abstract class Stub extends Binder implements IPermissionManager {
        /**
         * Written as the interface token at the start of every proxy call and checked by
         * enforceInterface on receipt, so both processes must use the identical string; it is also
         * the key attachInterface registers the local object under.
         */
        private static final String DESCRIPTOR = "com.solrelio.weblink.service.interfaces.IPermissionManager";
        /**
         * Codes 1 to 17 are each used exactly once; Proxy sends them and onTransact switches on
         * them, so a value changed on only one side routes calls to the wrong method.
         */
        public static final int TRANSACTION_addOptionalBasicPermission = 16;
        public static final int TRANSACTION_addOptionalExtPermission = 17;
        public static final int TRANSACTION_addRequiredBasicPermission = 1;
        public static final int TRANSACTION_addRequiredExtPermission = 2;
        public static final int TRANSACTION_checkBasicPermission = 10;
        public static final int TRANSACTION_checkOptionalPermission = 13;
        public static final int TRANSACTION_checkRequiredPermission = 9;
        public static final int TRANSACTION_getOptionalPermissionRequestCode = 14;
        public static final int TRANSACTION_getPermissionRequestCode = 3;
        public static final int TRANSACTION_getRequiredPermissionRequestCode = 15;
        public static final int TRANSACTION_registerPermissionResultReceiver = 7;
        public static final int TRANSACTION_requestBasicPermission = 5;
        public static final int TRANSACTION_requestExtPermission = 6;
        public static final int TRANSACTION_requestOptionalPermission = 12;
        public static final int TRANSACTION_requestRequiredPermission = 11;
        public static final int TRANSACTION_requestRequiredPermissions = 4;
        public static final int TRANSACTION_unregisterPermissionResultReceiver = 8;

        /**
         * Client-side implementation that turns each method call into a Binder transaction on the
         * wrapped remote object.
         */
        public static class Proxy implements IPermissionManager {
            /**
             * Static and therefore shared by every Proxy in the process; it stays null until
             * setDefaultImpl installs an object, and is consulted only when transact returns
             * false.
             */
            public static IPermissionManager sDefaultImpl;
            /**
             * The remote binder that every transaction is sent to; asBinder hands it back so the
             * proxy can itself be passed on as a binder.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same string the stub reports when asked for its descriptor, which lets a
             * caller compare the two.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * One-way call: the token and arguments are written in the order case 1 of onTransact
             * reads them, and flag 1 (IBinder.FLAG_ONEWAY) with a null reply parcel means transact
             * returns without waiting for the service to run the method.
             */
            public void addRequiredBasicPermission(String permission, int requestCode) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(permission);
                    _data.writeInt(requestCode);
                    // transact returning true, or there being no fallback, ends the call; only
                    // when transact reports false and a default implementation exists is the same
                    // call repeated on that object, synchronously and in this process.
                    if (this.mRemote.transact(TRANSACTION_addRequiredBasicPermission, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().addRequiredBasicPermission(permission, requestCode);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws; the parcel must not be touched after this point.
                    _data.recycle();
                }
            }

            /**
             * Arguments go out as permission, errorMessage, requestCode, then the predicate
             * binder, matching the four reads in case 2 of onTransact.
             */
            public void addRequiredExtPermission(String permission, String errorMessage, int requestCode, IPredicate predicate) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(permission);
                    _data.writeString(errorMessage);
                    _data.writeInt(requestCode);
                    // A null predicate is written as a null binder; on the receiving side
                    // asInterface(null) yields null, so the implementation sees null rather than a
                    // failing proxy.
                    _data.writeStrongBinder(predicate != null ? predicate.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_addRequiredExtPermission, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().addRequiredExtPermission(permission, errorMessage, requestCode, predicate);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two-way call: flag 0 makes transact block until the service has written its answer
             * into the reply parcel.
             */
            public int getPermissionRequestCode(String permission) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(permission);
                    // The reply is read when the transaction went through, and also when it did
                    // not but no fallback exists; readException consumes the status header and
                    // rethrows any exception the remote side reported, so the int after it is only
                    // read on success.
                    if (this.mRemote.transact(TRANSACTION_getPermissionRequestCode, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        int _result = _reply.readInt();
                        return _result;
                    }
                    // Fallback path: the default implementation answers in this process, and
                    // nothing is read from the reply parcel.
                    return Stub.getDefaultImpl().getPermissionRequestCode(permission);
                } finally {
                    // Both parcels are recycled in finally, reply first, so neither leaks when
                    // readException or transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Carries no arguments beyond the token, so case 4 of onTransact reads nothing after
             * enforceInterface.
             */
            public void requestRequiredPermissions() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_requestRequiredPermissions, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().requestRequiredPermissions();
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends the permission string and request code one-way; whatever the service does with
             * the request cannot be returned from this call.
             */
            public void requestBasicPermission(String permission, int requestCode) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(permission);
                    _data.writeInt(requestCode);
                    if (this.mRemote.transact(TRANSACTION_requestBasicPermission, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().requestBasicPermission(permission, requestCode);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * An int marker precedes the Intent: with an Intent the parcel holds 1 followed by the
             * Intent's fields, with null it holds only 0, and case 6 reads the marker first to
             * decide whether to call Intent.CREATOR.
             */
            public void requestExtPermission(Intent intent, IPredicate predicate, int requestCode) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (intent != null) {
                        _data.writeInt(1);
                        // The Intent is flattened into the same parcel with flags 0, so the
                        // service receives a rebuilt copy, not the caller's object.
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(predicate != null ? predicate.asBinder() : null);
                    _data.writeInt(requestCode);
                    if (this.mRemote.transact(TRANSACTION_requestExtPermission, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().requestExtPermission(intent, predicate, requestCode);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The callback is sent as a binder reference, so the service can later invoke it in
             * the caller's process; a null callback goes out as a null binder.
             */
            public void registerPermissionResultReceiver(IPermissionResultReceiver callback) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_registerPermissionResultReceiver, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().registerPermissionResultReceiver(callback);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends the callback binder one-way, as registration does; any matching against the
             * registered receiver happens in the service implementation.
             */
            public void unregisterPermissionResultReceiver(IPermissionResultReceiver callback) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_unregisterPermissionResultReceiver, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().unregisterPermissionResultReceiver(callback);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The boolean travels as an int: the stub writes 1 or 0, and here any nonzero value
             * reads as true, so a reply of 0 leaves the preset false.
             */
            public boolean checkRequiredPermission(int requestCode) throws RemoteException {
                boolean _result = false;
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(requestCode);
                    if (this.mRemote.transact(TRANSACTION_checkRequiredPermission, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _result = true;
                        }
                        return _result;
                    }
                    return Stub.getDefaultImpl().checkRequiredPermission(requestCode);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Keyed by permission string rather than by request code, unlike the other two check
             * methods; the reply is decoded the same way.
             */
            public boolean checkBasicPermission(String permission) throws RemoteException {
                boolean _result = false;
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(permission);
                    if (this.mRemote.transact(TRANSACTION_checkBasicPermission, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _result = true;
                        }
                        return _result;
                    }
                    return Stub.getDefaultImpl().checkBasicPermission(permission);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends only the request code, one-way.
             */
            public void requestRequiredPermission(int requestCode) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(requestCode);
                    if (this.mRemote.transact(TRANSACTION_requestRequiredPermission, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().requestRequiredPermission(requestCode);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same shape as requestRequiredPermission but under code 12, dispatched in case 12 of
             * onTransact.
             */
            public void requestOptionalPermission(int requestCode) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(requestCode);
                    if (this.mRemote.transact(TRANSACTION_requestOptionalPermission, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().requestOptionalPermission(requestCode);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Decodes the int reply to a boolean as checkRequiredPermission does: 0 gives false,
             * anything else true.
             */
            public boolean checkOptionalPermission(int requestCode) throws RemoteException {
                boolean _result = false;
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(requestCode);
                    if (this.mRemote.transact(TRANSACTION_checkOptionalPermission, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _result = true;
                        }
                        return _result;
                    }
                    return Stub.getDefaultImpl().checkOptionalPermission(requestCode);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the permission string and waits for an int answer read after the status
             * header.
             */
            public int getOptionalPermissionRequestCode(String permission) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(permission);
                    if (this.mRemote.transact(TRANSACTION_getOptionalPermissionRequestCode, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        int _result = _reply.readInt();
                        return _result;
                    }
                    return Stub.getDefaultImpl().getOptionalPermissionRequestCode(permission);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Identical marshalling to getOptionalPermissionRequestCode; only the transaction
             * code, 15, differs.
             */
            public int getRequiredPermissionRequestCode(String permission) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(permission);
                    if (this.mRemote.transact(TRANSACTION_getRequiredPermissionRequestCode, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        int _result = _reply.readInt();
                        return _result;
                    }
                    return Stub.getDefaultImpl().getRequiredPermissionRequestCode(permission);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Uses code 16, one of the two codes handled by the outer switch in onTransact.
             */
            public void addOptionalBasicPermission(String permission, int requestCode) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(permission);
                    _data.writeInt(requestCode);
                    if (this.mRemote.transact(TRANSACTION_addOptionalBasicPermission, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().addOptionalBasicPermission(permission, requestCode);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Argument order matches case 17 of onTransact: two strings, the request code, then
             * the predicate binder.
             */
            public void addOptionalExtPermission(String permission, String errorMessage, int requestCode, IPredicate out) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(permission);
                    _data.writeString(errorMessage);
                    _data.writeInt(requestCode);
                    _data.writeStrongBinder(out != null ? out.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_addOptionalExtPermission, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().addOptionalExtPermission(permission, errorMessage, requestCode, out);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Installs the process-wide fallback once: if one is already set it throws, even when impl
         * is null; if none is set, null returns false and leaves it unset, while a non-null impl
         * is stored and true is returned. A second successful-looking call therefore fails loudly
         * rather than replacing the first.
         */
        public static boolean setDefaultImpl(IPermissionManager impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        /**
         * Returns null until setDefaultImpl has stored an object; the proxy methods test this
         * before falling back.
         */
        public static IPermissionManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * attachInterface registers this object under DESCRIPTOR, which is what lets
         * queryLocalInterface in asInterface find it within the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out; a binder living in this process yields the service object
         * itself, so calls skip parcelling; otherwise a new Proxy is created on each call around
         * the remote binder.
         */
        public static IPermissionManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local interface registered under this descriptor but of another type is not cast;
            // the binder is wrapped in a Proxy instead.
            if (iin == null || !(iin instanceof IPermissionManager)) {
                return new Proxy(obj);
            }
            return (IPermissionManager) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs on the service side for each incoming transaction; it returns true once a code is
         * handled, and for two-way codes writes the status header before the result, the layout
         * the proxy's readException and read calls expect.
         */
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            // The outer switch handles codes 16 and 17 and the descriptor query; every other code
            // falls through to the inner switch for codes 1 to 15.
            switch (code) {
                case TRANSACTION_addOptionalBasicPermission /*16*/:
                    // enforceInterface checks the token written by writeInterfaceToken and throws
                    // before any argument is read if it does not match.
                    data.enforceInterface(DESCRIPTOR);
                    addOptionalBasicPermission(data.readString(), data.readInt());
                    return true;
                case TRANSACTION_addOptionalExtPermission /*17*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads run in the order the
                    // proxy wrote them: two strings, an int, then the binder.
                    addOptionalExtPermission(data.readString(), data.readString(), data.readInt(), IPredicate.Stub.asInterface(data.readStrongBinder()));
                    return true;
                // This value equals IBinder.INTERFACE_TRANSACTION, the standard descriptor query;
                // it carries no interface token, so no enforceInterface is done, and the
                // descriptor is written into the reply.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    switch (code) {
                        case TRANSACTION_addRequiredBasicPermission /*1*/:
                            data.enforceInterface(DESCRIPTOR);
                            addRequiredBasicPermission(data.readString(), data.readInt());
                            return true;
                        case TRANSACTION_addRequiredExtPermission /*2*/:
                            data.enforceInterface(DESCRIPTOR);
                            addRequiredExtPermission(data.readString(), data.readString(), data.readInt(), IPredicate.Stub.asInterface(data.readStrongBinder()));
                            return true;
                        case TRANSACTION_getPermissionRequestCode /*3*/:
                            data.enforceInterface(DESCRIPTOR);
                            int _result = getPermissionRequestCode(data.readString());
                            // writeNoException precedes the result so the proxy's readException
                            // finds a success header before the int.
                            reply.writeNoException();
                            reply.writeInt(_result);
                            return true;
                        case TRANSACTION_requestRequiredPermissions /*4*/:
                            data.enforceInterface(DESCRIPTOR);
                            // One-way codes write nothing to the reply; the method runs and the
                            // transaction is simply marked handled.
                            requestRequiredPermissions();
                            return true;
                        case TRANSACTION_requestBasicPermission /*5*/:
                            data.enforceInterface(DESCRIPTOR);
                            requestBasicPermission(data.readString(), data.readInt());
                            return true;
                        case TRANSACTION_requestExtPermission /*6*/:
                            data.enforceInterface(DESCRIPTOR);
                            // The marker int is read first; nonzero means an Intent follows and is
                            // rebuilt from the parcel, zero means null, then the predicate binder
                            // and request code follow in that order.
                            requestExtPermission(data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null, IPredicate.Stub.asInterface(data.readStrongBinder()), data.readInt());
                            return true;
                        case TRANSACTION_registerPermissionResultReceiver /*7*/:
                            data.enforceInterface(DESCRIPTOR);
                            // asInterface on the incoming binder gives the receiver object itself
                            // when it lives in this process, or a proxy to the registering process
                            // otherwise.
                            registerPermissionResultReceiver(IPermissionResultReceiver.Stub.asInterface(data.readStrongBinder()));
                            return true;
                        case TRANSACTION_unregisterPermissionResultReceiver /*8*/:
                            data.enforceInterface(DESCRIPTOR);
                            unregisterPermissionResultReceiver(IPermissionResultReceiver.Stub.asInterface(data.readStrongBinder()));
                            return true;
                        case TRANSACTION_checkRequiredPermission /*9*/:
                            data.enforceInterface(DESCRIPTOR);
                            boolean _result2 = checkRequiredPermission(data.readInt());
                            reply.writeNoException();
                            // The boolean is encoded as 1 or 0, which the proxy decodes with a
                            // nonzero test.
                            reply.writeInt(_result2 ? 1 : 0);
                            return true;
                        case TRANSACTION_checkBasicPermission /*10*/:
                            data.enforceInterface(DESCRIPTOR);
                            boolean _result3 = checkBasicPermission(data.readString());
                            reply.writeNoException();
                            reply.writeInt(_result3 ? 1 : 0);
                            return true;
                        case TRANSACTION_requestRequiredPermission /*11*/:
                            data.enforceInterface(DESCRIPTOR);
                            requestRequiredPermission(data.readInt());
                            return true;
                        case TRANSACTION_requestOptionalPermission /*12*/:
                            data.enforceInterface(DESCRIPTOR);
                            requestOptionalPermission(data.readInt());
                            return true;
                        case TRANSACTION_checkOptionalPermission /*13*/:
                            data.enforceInterface(DESCRIPTOR);
                            boolean _result4 = checkOptionalPermission(data.readInt());
                            reply.writeNoException();
                            reply.writeInt(_result4 ? 1 : 0);
                            return true;
                        case TRANSACTION_getOptionalPermissionRequestCode /*14*/:
                            data.enforceInterface(DESCRIPTOR);
                            int _result5 = getOptionalPermissionRequestCode(data.readString());
                            reply.writeNoException();
                            reply.writeInt(_result5);
                            return true;
                        case TRANSACTION_getRequiredPermissionRequestCode /*15*/:
                            data.enforceInterface(DESCRIPTOR);
                            int _result6 = getRequiredPermissionRequestCode(data.readString());
                            reply.writeNoException();
                            reply.writeInt(_result6);
                            return true;
                        default:
                            // Codes not listed here go to Binder.onTransact, which handles the
                            // platform's own system codes and returns false for anything it does
                            // not recognise.
                            return super.onTransact(code, data, reply, flags);
                    }
            }
        }
    }

    /**
     * Inert implementation: every void method does nothing and every query returns 0 or false; it
     * can be handed to setDefaultImpl as a fallback.
     */
    class Default implements IPermissionManager {
        public IBinder asBinder() {
            // Returns null because this object is not backed by a binder and cannot be sent to
            // another process.
            return null;
        }

        public void addRequiredBasicPermission(String permission, int requestCode) throws RemoteException {
        }

        public void addRequiredExtPermission(String permission, String errorMessage, int requestCode, IPredicate predicate) throws RemoteException {
        }

        public int getPermissionRequestCode(String permission) throws RemoteException {
            // Reports 0 for any permission, including null.
            return 0;
        }

        public void requestRequiredPermissions() throws RemoteException {
        }

        public void requestBasicPermission(String permission, int requestCode) throws RemoteException {
        }

        public void requestExtPermission(Intent intent, IPredicate predicate, int requestCode) throws RemoteException {
        }

        public void registerPermissionResultReceiver(IPermissionResultReceiver callback) throws RemoteException {
        }

        public void unregisterPermissionResultReceiver(IPermissionResultReceiver callback) throws RemoteException {
        }

        public boolean checkRequiredPermission(int requestCode) throws RemoteException {
            // Answers false for every request code.
            return false;
        }

        public boolean checkBasicPermission(String permission) throws RemoteException {
            return false;
        }

        public void requestRequiredPermission(int requestCode) throws RemoteException {
        }

        public void requestOptionalPermission(int requestCode) throws RemoteException {
        }

        public boolean checkOptionalPermission(int requestCode) throws RemoteException {
            return false;
        }

        public int getOptionalPermissionRequestCode(String permission) throws RemoteException {
            return 0;
        }

        public int getRequiredPermissionRequestCode(String permission) throws RemoteException {
            // Returns 0 regardless of the permission string.
            return 0;
        }

        public void addOptionalBasicPermission(String permission, int requestCode) throws RemoteException {
        }

        /**
         * Ignores all four arguments, including the predicate, so nothing is ever called back.
         */
        public void addOptionalExtPermission(String permission, String errorMessage, int requestCode, IPredicate out) throws RemoteException {
        }
    }
}
