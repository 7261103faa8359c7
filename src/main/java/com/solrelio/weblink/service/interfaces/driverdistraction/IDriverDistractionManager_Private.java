/*
 * Binder glue for the host's driver-distraction interface. On the app side, Stub.asInterface
 * returns a Proxy that packs each call into a Parcel (interface token first, then the arguments),
 * sends it with the call's transaction code and unpacks the reply. On the serving side,
 * Stub.onTransact checks the token, reads the arguments in the same order and calls the
 * implementation. Both sides must agree on the codes, the argument order and the 1/0 marker placed
 * before each restrictions object, or the other side reads the wrong fields.
 */
package com.solrelio.weblink.service.interfaces.driverdistraction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The host service's driver-distraction interface (bound as EServiceInterface.DRIVER_DISTRACTION): the current
 * restriction level, the UI restrictions of a screen or widget, and level-change notifications. The first String of
 * each call is the caller's app id ("" for the calling app).
 */
public interface IDriverDistractionManager_Private extends IInterface {
    void registerNotification(IDriverDistractionNotification notification) throws RemoteException;

    int getCurrentRestrictionLevel() throws RemoteException;

    String getCurrentScreenId(String appId) throws RemoteException;

    UIRestrictionsParcelable getCurrentScreenRestrictions(String appId) throws RemoteException;

    UIRestrictionsParcelable getWidgetRestrictions(String appId, int widgetType, String widgetId) throws RemoteException;

    void setCurrentScreenID(String appId, String screenId) throws RemoteException;

    void setWidgetID(String appId, String widgetId) throws RemoteException;

    abstract class Stub extends Binder implements IDriverDistractionManager_Private {
        private static final String DESCRIPTOR = "com.solrelio.weblink.service.interfaces.driverdistraction.IDriverDistractionManager_Private";
        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION, 0 to 6 above it. onTransact
         * relies on registerNotification being the lowest and setWidgetID the highest.
         */
        static final int TRANSACTION_registerNotification = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getCurrentRestrictionLevel = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getCurrentScreenId = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getCurrentScreenRestrictions = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getWidgetRestrictions = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setCurrentScreenID = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setWidgetID = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the implementation itself when it lives in this process,
         * and otherwise a Proxy over the remote binder.
         */
        public static IDriverDistractionManager_Private asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDriverDistractionManager_Private) {
                return (IDriverDistractionManager_Private) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Writes 1 followed by the flags and messages, or just 0 for a null result.
         * Proxy.readRestrictions reads this marker to decide whether an object follows.
         */
        private static void writeRestrictions(Parcel reply, UIRestrictionsParcelable result) {
            if (result != null) {
                reply.writeInt(1);
                result.writeToParcel(reply, 0);
            } else {
                reply.writeInt(0);
            }
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the descriptor query that the binder framework uses to identify the
            // interface.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range go to Binder's default handling before the
            // token is checked.
            if (code < TRANSACTION_registerNotification || code > TRANSACTION_setWidgetID) {
                return super.onTransact(code, data, reply, flags);
            }
            // Fails the call when the caller's Parcel does not start with this interface's token.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_registerNotification:
                    // A null binder from the caller arrives here as a null notification.
                    registerNotification(IDriverDistractionNotification.Stub.asInterface(data.readStrongBinder()));
                    // writeNoException comes before any result, so the Proxy's readException finds
                    // its marker first.
                    reply.writeNoException();
                    break;
                case TRANSACTION_getCurrentRestrictionLevel: {
                    int result = getCurrentRestrictionLevel();
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case TRANSACTION_getCurrentScreenId: {
                    String result = getCurrentScreenId(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    break;
                }
                case TRANSACTION_getCurrentScreenRestrictions: {
                    UIRestrictionsParcelable result = getCurrentScreenRestrictions(data.readString());
                    reply.writeNoException();
                    writeRestrictions(reply, result);
                    break;
                }
                case TRANSACTION_getWidgetRestrictions: {
                    // Read into locals in the Proxy's write order: app id, widget type, widget id.
                    String appId = data.readString();
                    int widgetType = data.readInt();
                    UIRestrictionsParcelable result = getWidgetRestrictions(appId, widgetType, data.readString());
                    reply.writeNoException();
                    writeRestrictions(reply, result);
                    break;
                }
                case TRANSACTION_setCurrentScreenID: {
                    String appId = data.readString();
                    setCurrentScreenID(appId, data.readString());
                    reply.writeNoException();
                    break;
                }
                // Only setWidgetID's code can reach here. The range check above admits only codes
                // 0 to 6 above FIRST_CALL_TRANSACTION, and each of the other codes has its own
                // case.
                default: {
                    String appId = data.readString();
                    setWidgetID(appId, data.readString());
                    reply.writeNoException();
                    break;
                }
            }
            return true;
        }

        private static class Proxy implements IDriverDistractionManager_Private {
            private final IBinder m_remote;

            Proxy(IBinder remote) {
                m_remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return m_remote;
            }

            /**
             * Sends the call synchronously (flags 0) and rethrows any exception the remote side
             * recorded. The data Parcel is recycled on every path. The reply is recycled here only
             * on failure; otherwise the caller owns it and must recycle it after reading.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    m_remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RuntimeException | RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Every request begins with the interface token that the Stub's enforceInterface
             * checks.
             */
            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Consumes the presence marker written by writeRestrictions: 0 gives null, and any
             * other value parses one object. The reply is recycled either way.
             */
            private static UIRestrictionsParcelable readRestrictions(Parcel reply) {
                try {
                    return reply.readInt() != 0 ? UIRestrictionsParcelable.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void registerNotification(IDriverDistractionNotification notification) throws RemoteException {
                Parcel data = start();
                // A null notification is sent as a null binder.
                data.writeStrongBinder(notification != null ? notification.asBinder() : null);
                // There is no result to read, so the reply is recycled at once.
                call(TRANSACTION_registerNotification, data).recycle();
            }

            @Override
            public int getCurrentRestrictionLevel() throws RemoteException {
                Parcel reply = call(TRANSACTION_getCurrentRestrictionLevel, start());
                try {
                    // The reply is recycled in finally, so it goes back to the pool even if
                    // reading fails.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getCurrentScreenId(String appId) throws RemoteException {
                Parcel data = start();
                data.writeString(appId);
                Parcel reply = call(TRANSACTION_getCurrentScreenId, data);
                try {
                    // Can yield null when the service returned null, since writeString carries
                    // nulls.
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public UIRestrictionsParcelable getCurrentScreenRestrictions(String appId) throws RemoteException {
                Parcel data = start();
                data.writeString(appId);
                return readRestrictions(call(TRANSACTION_getCurrentScreenRestrictions, data));
            }

            @Override
            public UIRestrictionsParcelable getWidgetRestrictions(String appId, int widgetType, String widgetId) throws RemoteException {
                Parcel data = start();
                data.writeString(appId);
                data.writeInt(widgetType);
                data.writeString(widgetId);
                return readRestrictions(call(TRANSACTION_getWidgetRestrictions, data));
            }

            @Override
            public void setCurrentScreenID(String appId, String screenId) throws RemoteException {
                Parcel data = start();
                data.writeString(appId);
                data.writeString(screenId);
                call(TRANSACTION_setCurrentScreenID, data).recycle();
            }

            @Override
            public void setWidgetID(String appId, String widgetId) throws RemoteException {
                Parcel data = start();
                data.writeString(appId);
                data.writeString(widgetId);
                call(TRANSACTION_setWidgetID, data).recycle();
            }
        }
    }
}
