/*
 * Lets a caller ask another process whether a host app or a URI can be launched, and request such
 * launches; each call returns an int and takes an IClientActionStatusNotification callback. A
 * client turns a binder into this interface with Stub.asInterface and calls through Proxy. Proxy
 * marshals the token, the strings and the callback's binder, sends one of transaction codes 1 to
 * 4, then reads an exception header and the int result. On the serving side, Stub.onTransact
 * unpacks the same fields in the same order, converts the callback binder back with
 * IClientActionStatusNotification.Stub.asInterface, and writes the result. When transact reports
 * the code unhandled and a default implementation was set, Proxy forwards the call to that default
 * instead.
 */
package com.solrelio.weblink.service.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IClientActionRequestManager extends IInterface {
   int canLaunchHostApp(String appId, IClientActionStatusNotification statusNotification) throws RemoteException;

   int launchHostApp(String appId, IClientActionStatusNotification statusNotification) throws RemoteException;

   int canLaunchURI(String appId, String uri, IClientActionStatusNotification statusNotification) throws RemoteException;

   int requestLaunch(String appId, String uri, IClientActionStatusNotification statusNotification) throws RemoteException;

   public abstract static class Stub extends Binder implements IClientActionRequestManager {
      private static final String DESCRIPTOR = "com.solrelio.weblink.service.interfaces.IClientActionRequestManager";
      /**
       * These transaction codes are shared by Proxy's transact calls and the onTransact switch;
       * renumbering only one side would route calls to the wrong method.
       */
      public static final int TRANSACTION_canLaunchHostApp = 1;
      public static final int TRANSACTION_launchHostApp = 2;
      public static final int TRANSACTION_canLaunchURI = 3;
      public static final int TRANSACTION_requestLaunch = 4;

      public Stub() {
         this.attachInterface(this, "com.solrelio.weblink.service.interfaces.IClientActionRequestManager");
      }

      public static IClientActionRequestManager asInterface(IBinder obj) {
         if(obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface("com.solrelio.weblink.service.interfaces.IClientActionRequestManager");
            // Callers in the same process get the implementing object itself; remote binders get a
            // Proxy.
            return iin != null && iin instanceof IClientActionRequestManager?(IClientActionRequestManager)iin:new Stub.Proxy(obj);
         }
      }

      public static IClientActionRequestManager getDefaultImpl() {
         return Stub.Proxy.sDefaultImpl;
      }

      public static boolean setDefaultImpl(IClientActionRequestManager impl) {
         // Guards the single static slot: it throws if a default is already set, and returns false
         // without storing anything when impl is null.
         if(Stub.Proxy.sDefaultImpl != null) {
            throw new IllegalStateException("setDefaultImpl() called twice");
         } else if(impl != null) {
            Stub.Proxy.sDefaultImpl = impl;
            return true;
         } else {
            return false;
         }
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // Declared once outside the switch because all four method cases produce an int reply.
         int _result;
         switch(code) {
         case 1:
            data.enforceInterface("com.solrelio.weblink.service.interfaces.IClientActionRequestManager");
            // The reads must mirror Proxy's writes: the appId string first, then the callback
            // binder. A null binder becomes a null callback through asInterface, so
            // implementations must accept a null statusNotification.
            _result = this.canLaunchHostApp(data.readString(), com.solrelio.weblink.service.interfaces.IClientActionStatusNotification.Stub.asInterface(data.readStrongBinder()));
            // The no-exception header goes before the int, so Proxy's readException consumes it
            // before readInt reads the result.
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
         case 2:
            data.enforceInterface("com.solrelio.weblink.service.interfaces.IClientActionRequestManager");
            _result = this.launchHostApp(data.readString(), com.solrelio.weblink.service.interfaces.IClientActionStatusNotification.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
         case 3:
            data.enforceInterface("com.solrelio.weblink.service.interfaces.IClientActionRequestManager");
            // For the URI calls the order is appId, then uri, then the callback binder, matching
            // canLaunchURI and requestLaunch in Proxy.
            _result = this.canLaunchURI(data.readString(), data.readString(), com.solrelio.weblink.service.interfaces.IClientActionStatusNotification.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
         case 4:
            data.enforceInterface("com.solrelio.weblink.service.interfaces.IClientActionRequestManager");
            _result = this.requestLaunch(data.readString(), data.readString(), com.solrelio.weblink.service.interfaces.IClientActionStatusNotification.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
         // Answers with the descriptor string alone, without enforceInterface or any method call.
         case 1598968902:
            reply.writeString("com.solrelio.weblink.service.interfaces.IClientActionRequestManager");
            return true;
         default:
            // Unknown codes fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
         }
      }

      public static class Proxy implements IClientActionRequestManager {
         private IBinder mRemote;
         /**
          * Static, so every Proxy of this interface shares it; it is set only through
          * Stub.setDefaultImpl and read whenever transact returns false.
          */
         public static IClientActionRequestManager sDefaultImpl;

         public Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return "com.solrelio.weblink.service.interfaces.IClientActionRequestManager";
         }

         public int canLaunchHostApp(String appId, IClientActionStatusNotification statusNotification) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.solrelio.weblink.service.interfaces.IClientActionRequestManager");
               _data.writeString(appId);
               // Only the callback's binder crosses the process boundary; a null callback is sent
               // as a null binder, which the receiver turns back into null.
               _data.writeStrongBinder(statusNotification != null?statusNotification.asBinder():null);
               boolean _status = this.mRemote.transact(1, _data, _reply, 0);
               // The reply is parsed when the call was handled or there is no default to fall back
               // on: readException rethrows any exception the remote wrote, then readInt gives the
               // result. Example: if the remote returns 0, the reply holds the header followed by
               // 0, and 0 is returned here.
               if(_status || IClientActionRequestManager.Stub.getDefaultImpl() == null) {
                  _reply.readException();
                  return _reply.readInt();
               }

               // When the code was unhandled and a default is set, the default's result is
               // returned and the reply parcel is left unread.
               return IClientActionRequestManager.Stub.getDefaultImpl().canLaunchHostApp(appId, statusNotification);
            } finally {
               // This runs on every exit, including the returns inside try, so both pooled parcels
               // are recycled exactly once.
               _reply.recycle();
               _data.recycle();
            }
         }

         public int launchHostApp(String appId, IClientActionStatusNotification statusNotification) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.solrelio.weblink.service.interfaces.IClientActionRequestManager");
               _data.writeString(appId);
               _data.writeStrongBinder(statusNotification != null?statusNotification.asBinder():null);
               // Code 2 routes to launchHostApp in onTransact; the marshalling is otherwise the
               // same as in canLaunchHostApp.
               boolean _status = this.mRemote.transact(2, _data, _reply, 0);
               if(_status || IClientActionRequestManager.Stub.getDefaultImpl() == null) {
                  _reply.readException();
                  return _reply.readInt();
               }

               return IClientActionRequestManager.Stub.getDefaultImpl().launchHostApp(appId, statusNotification);
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         public int canLaunchURI(String appId, String uri, IClientActionStatusNotification statusNotification) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.solrelio.weblink.service.interfaces.IClientActionRequestManager");
               _data.writeString(appId);
               // uri is written after appId and before the binder, which is the order case 3 of
               // onTransact reads them in.
               _data.writeString(uri);
               _data.writeStrongBinder(statusNotification != null?statusNotification.asBinder():null);
               boolean _status = this.mRemote.transact(3, _data, _reply, 0);
               if(_status || IClientActionRequestManager.Stub.getDefaultImpl() == null) {
                  _reply.readException();
                  return _reply.readInt();
               }

               return IClientActionRequestManager.Stub.getDefaultImpl().canLaunchURI(appId, uri, statusNotification);
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         public int requestLaunch(String appId, String uri, IClientActionStatusNotification statusNotification) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.solrelio.weblink.service.interfaces.IClientActionRequestManager");
               _data.writeString(appId);
               _data.writeString(uri);
               _data.writeStrongBinder(statusNotification != null?statusNotification.asBinder():null);
               // Code 4 selects requestLaunch; the parameters are laid out as for canLaunchURI.
               boolean _status = this.mRemote.transact(4, _data, _reply, 0);
               if(_status || IClientActionRequestManager.Stub.getDefaultImpl() == null) {
                  _reply.readException();
                  return _reply.readInt();
               }

               return IClientActionRequestManager.Stub.getDefaultImpl().requestLaunch(appId, uri, statusNotification);
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }
      }
   }

   /**
    * Answers every query with 0 and exposes no binder; it can be passed to setDefaultImpl as the
    * fallback.
    */
   public static class Default implements IClientActionRequestManager {
      public Default() {
      }

      public IBinder asBinder() {
         return null;
      }

      public int canLaunchHostApp(String appId, IClientActionStatusNotification statusNotification) throws RemoteException {
         return 0;
      }

      public int launchHostApp(String appId, IClientActionStatusNotification statusNotification) throws RemoteException {
         return 0;
      }

      public int canLaunchURI(String appId, String uri, IClientActionStatusNotification statusNotification) throws RemoteException {
         return 0;
      }

      public int requestLaunch(String appId, String uri, IClientActionStatusNotification statusNotification) throws RemoteException {
         return 0;
      }
   }
}
