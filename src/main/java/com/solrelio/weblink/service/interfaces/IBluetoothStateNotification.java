/*
 * Carries a single Bluetooth state integer from one process to a receiver in another. A receiver
 * subclasses Stub and implements onBluetoothStateChanged. A sender gets its handle from
 * Stub.asInterface, which returns the local object within one process and a Proxy otherwise. Proxy
 * writes the interface token and the int into a parcel and sends transaction 1, and
 * Stub.onTransact reads them back in the same order before calling the receiver. A process-wide
 * default implementation, set at most once, takes the call when the remote side reports the code
 * as unhandled.
 */
package com.solrelio.weblink.service.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBluetoothStateNotification extends IInterface {
   void onBluetoothStateChanged(int bluetoothState) throws RemoteException;

   public abstract static class Stub extends Binder implements IBluetoothStateNotification {
      /**
       * Proxy writes this token first and onTransact checks it with enforceInterface, so both
       * sides must use exactly this string or the call is rejected.
       */
      private static final String DESCRIPTOR = "com.solrelio.weblink.service.interfaces.IBluetoothStateNotification";
      public static final int TRANSACTION_onBluetoothStateChanged = 1;

      public Stub() {
         this.attachInterface(this, "com.solrelio.weblink.service.interfaces.IBluetoothStateNotification");
      }

      public static IBluetoothStateNotification asInterface(IBinder obj) {
         if(obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface("com.solrelio.weblink.service.interfaces.IBluetoothStateNotification");
            // A non-null local interface means the binder lives in this process, so calls go
            // straight to the object without parceling; any other binder is wrapped in a Proxy.
            return iin != null && iin instanceof IBluetoothStateNotification?(IBluetoothStateNotification)iin:new Stub.Proxy(obj);
         }
      }

      public static IBluetoothStateNotification getDefaultImpl() {
         return Stub.Proxy.sDefaultImpl;
      }

      public static boolean setDefaultImpl(IBluetoothStateNotification impl) {
         // Only one default may ever be set: a second call throws, and a null argument leaves the
         // slot empty and returns false.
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
            data.enforceInterface("com.solrelio.weblink.service.interfaces.IBluetoothStateNotification");
            this.onBluetoothStateChanged(data.readInt());
            // The reply carries only the no-exception header, which Proxy consumes with
            // readException.
            reply.writeNoException();
            return true;
         case 1598968902:
            reply.writeString("com.solrelio.weblink.service.interfaces.IBluetoothStateNotification");
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      public static class Proxy implements IBluetoothStateNotification {
         private IBinder mRemote;
         public static IBluetoothStateNotification sDefaultImpl;

         public Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return "com.solrelio.weblink.service.interfaces.IBluetoothStateNotification";
         }

         public void onBluetoothStateChanged(int bluetoothState) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.solrelio.weblink.service.interfaces.IBluetoothStateNotification");
               _data.writeInt(bluetoothState);
               boolean _status = this.mRemote.transact(1, _data, _reply, 0);
               // A false result from transact means the code was not handled remotely; the default
               // implementation, if one is set, then gets the same state, and the reply is never
               // read.
               if(!_status && IBluetoothStateNotification.Stub.getDefaultImpl() != null) {
                  IBluetoothStateNotification.Stub.getDefaultImpl().onBluetoothStateChanged(bluetoothState);
                  return;
               }

               _reply.readException();
            } finally {
               // Recycling in finally returns both parcels to the pool on every path, including
               // the early return and a thrown RemoteException.
               _reply.recycle();
               _data.recycle();
            }

         }
      }
   }

   /**
    * A no-op implementation with no binder, suitable for example as the argument to
    * setDefaultImpl.
    */
   public static class Default implements IBluetoothStateNotification {
      public Default() {
      }

      public IBinder asBinder() {
         return null;
      }

      public void onBluetoothStateChanged(int bluetoothState) throws RemoteException {
      }
   }
}
