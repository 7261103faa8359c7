/*
 * Reports the start of a connection sequence, its failure with an int reason, and its success to a
 * listener in another process. A listener extends Stub and implements the three callbacks; the
 * reporter gets a handle through Stub.asInterface and calls through Proxy. Proxy sends codes 1, 2
 * and 3 with a null reply parcel and flags set to 1. Unlike a request-and-reply call, nothing is
 * read back: Proxy never calls readException, and onTransact writes no reply header. A
 * process-wide default, set at most once, takes any call that transact reports as unhandled.
 */
package com.solrelio.weblink.service.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHostWiFiDirectManager extends IInterface {
   void onConnectionSequenceStart() throws RemoteException;

   void onConnectionSequenceError(int reason) throws RemoteException;

   void onConnectionSequenceSuccess() throws RemoteException;

   public abstract static class Stub extends Binder implements IHostWiFiDirectManager {
      private static final String DESCRIPTOR = "com.solrelio.weblink.service.interfaces.IHostWiFiDirectManager";
      /**
       * These codes must match the onTransact switch; code 2 is the only one that carries a
       * payload, the reason int.
       */
      public static final int TRANSACTION_onConnectionSequenceStart = 1;
      public static final int TRANSACTION_onConnectionSequenceError = 2;
      public static final int TRANSACTION_onConnectionSequenceSuccess = 3;

      public Stub() {
         this.attachInterface(this, "com.solrelio.weblink.service.interfaces.IHostWiFiDirectManager");
      }

      public static IHostWiFiDirectManager asInterface(IBinder obj) {
         if(obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface("com.solrelio.weblink.service.interfaces.IHostWiFiDirectManager");
            // Within one process the callbacks run directly on the listener object, on the
            // caller's thread.
            return iin != null && iin instanceof IHostWiFiDirectManager?(IHostWiFiDirectManager)iin:new Stub.Proxy(obj);
         }
      }

      public static IHostWiFiDirectManager getDefaultImpl() {
         return Stub.Proxy.sDefaultImpl;
      }

      public static boolean setDefaultImpl(IHostWiFiDirectManager impl) {
         // Single-assignment guard for the shared fallback: a second call throws, and a null
         // argument returns false.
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
            data.enforceInterface("com.solrelio.weblink.service.interfaces.IHostWiFiDirectManager");
            // No reply is written, because Proxy passes no reply parcel and there is nothing to
            // fill.
            this.onConnectionSequenceStart();
            return true;
         case 2:
            data.enforceInterface("com.solrelio.weblink.service.interfaces.IHostWiFiDirectManager");
            // The reason is the only field that follows the token.
            this.onConnectionSequenceError(data.readInt());
            return true;
         case 3:
            data.enforceInterface("com.solrelio.weblink.service.interfaces.IHostWiFiDirectManager");
            this.onConnectionSequenceSuccess();
            return true;
         case 1598968902:
            // Answers with the descriptor string without checking a token or calling any callback.
            reply.writeString("com.solrelio.weblink.service.interfaces.IHostWiFiDirectManager");
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      public static class Proxy implements IHostWiFiDirectManager {
         private IBinder mRemote;
         /**
          * The shared static fallback that all three methods use when transact returns false.
          */
         public static IHostWiFiDirectManager sDefaultImpl;

         public Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return "com.solrelio.weblink.service.interfaces.IHostWiFiDirectManager";
         }

         public void onConnectionSequenceStart() throws RemoteException {
            // Only a data parcel is obtained, since these calls carry no reply.
            Parcel _data = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.solrelio.weblink.service.interfaces.IHostWiFiDirectManager");
               // With a null reply parcel nothing comes back, so this method cannot learn whether
               // the listener's code failed; only the boolean from transact is checked.
               boolean _status = this.mRemote.transact(1, _data, (Parcel)null, 1);
               if(!_status && IHostWiFiDirectManager.Stub.getDefaultImpl() != null) {
                  IHostWiFiDirectManager.Stub.getDefaultImpl().onConnectionSequenceStart();
                  return;
               }
            } finally {
               // The parcel is recycled on every path, including the early return after the
               // fallback.
               _data.recycle();
            }

         }

         public void onConnectionSequenceError(int reason) throws RemoteException {
            Parcel _data = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.solrelio.weblink.service.interfaces.IHostWiFiDirectManager");
               _data.writeInt(reason);
               // reason travels as the single int after the token, and case 2 of onTransact reads
               // it back unchanged.
               boolean _status = this.mRemote.transact(2, _data, (Parcel)null, 1);
               if(!_status && IHostWiFiDirectManager.Stub.getDefaultImpl() != null) {
                  IHostWiFiDirectManager.Stub.getDefaultImpl().onConnectionSequenceError(reason);
                  return;
               }
            } finally {
               _data.recycle();
            }

         }

         public void onConnectionSequenceSuccess() throws RemoteException {
            Parcel _data = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.solrelio.weblink.service.interfaces.IHostWiFiDirectManager");
               boolean _status = this.mRemote.transact(3, _data, (Parcel)null, 1);
               // When the code is unhandled and a default is set, the default is told of success
               // locally.
               if(!_status && IHostWiFiDirectManager.Stub.getDefaultImpl() != null) {
                  IHostWiFiDirectManager.Stub.getDefaultImpl().onConnectionSequenceSuccess();
                  return;
               }
            } finally {
               _data.recycle();
            }

         }
      }
   }

   /**
    * All three callbacks do nothing, and asBinder returns null.
    */
   public static class Default implements IHostWiFiDirectManager {
      public Default() {
      }

      public IBinder asBinder() {
         return null;
      }

      public void onConnectionSequenceStart() throws RemoteException {
      }

      public void onConnectionSequenceError(int reason) throws RemoteException {
      }

      public void onConnectionSequenceSuccess() throws RemoteException {
      }
   }
}
