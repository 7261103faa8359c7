/*
 * Delivers an action code and a status code, two ints, from one process to a callback in another.
 * A receiver extends Stub and implements onClientActionStatus. The sender reaches it through
 * Stub.asInterface, which returns the local object within one process and a Proxy around a remote
 * binder otherwise. Proxy writes the token, action and status, sends transaction 1 and waits for
 * the reply header, while onTransact reads the two ints back in that order. If transact reports
 * the code unhandled and a default has been set, the default receives the call instead.
 */
package com.solrelio.weblink.service.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IClientActionStatusNotification extends IInterface {
   void onClientActionStatus(int action, int status) throws RemoteException;

   public abstract static class Stub extends Binder implements IClientActionStatusNotification {
      /**
       * This must be identical on both sides, because enforceInterface rejects a parcel whose
       * leading token differs.
       */
      private static final String DESCRIPTOR = "com.solrelio.weblink.service.interfaces.IClientActionStatusNotification";
      public static final int TRANSACTION_onClientActionStatus = 1;

      public Stub() {
         this.attachInterface(this, "com.solrelio.weblink.service.interfaces.IClientActionStatusNotification");
      }

      public static IClientActionStatusNotification asInterface(IBinder obj) {
         if(obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface("com.solrelio.weblink.service.interfaces.IClientActionStatusNotification");
            return iin != null && iin instanceof IClientActionStatusNotification?(IClientActionStatusNotification)iin:new Stub.Proxy(obj);
         }
      }

      public static IClientActionStatusNotification getDefaultImpl() {
         return Stub.Proxy.sDefaultImpl;
      }

      public static boolean setDefaultImpl(IClientActionStatusNotification impl) {
         // The default is set at most once per process, and a null argument is refused with false.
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
         switch(code) {
         case 1:
            data.enforceInterface("com.solrelio.weblink.service.interfaces.IClientActionStatusNotification");
            // Java evaluates arguments left to right, so the first readInt is action and the
            // second is status, matching the order Proxy writes them.
            this.onClientActionStatus(data.readInt(), data.readInt());
            reply.writeNoException();
            return true;
         case 1598968902:
            reply.writeString("com.solrelio.weblink.service.interfaces.IClientActionStatusNotification");
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      public static class Proxy implements IClientActionStatusNotification {
         private IBinder mRemote;
         public static IClientActionStatusNotification sDefaultImpl;

         public Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return "com.solrelio.weblink.service.interfaces.IClientActionStatusNotification";
         }

         public void onClientActionStatus(int action, int status) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.solrelio.weblink.service.interfaces.IClientActionStatusNotification");
               _data.writeInt(action);
               _data.writeInt(status);
               boolean _status = this.mRemote.transact(1, _data, _reply, 0);
               // A false result from transact means the code was unhandled; with a default set,
               // the call is forwarded there and readException is skipped.
               if(!_status && IClientActionStatusNotification.Stub.getDefaultImpl() != null) {
                  IClientActionStatusNotification.Stub.getDefaultImpl().onClientActionStatus(action, status);
                  return;
               }

               // Rethrows any exception the receiver reported; on success the reply holds only the
               // no-exception header.
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }
      }
   }

   /**
    * Ignores every status and has no binder.
    */
   public static class Default implements IClientActionStatusNotification {
      public Default() {
      }

      public IBinder asBinder() {
         return null;
      }

      public void onClientActionStatus(int action, int status) throws RemoteException {
      }
   }
}
