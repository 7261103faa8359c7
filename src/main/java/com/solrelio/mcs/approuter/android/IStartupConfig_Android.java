/*
 * Defines a cross-process Binder interface with three calls: ask whether an app is started, start
 * it with an AppID_Android, and get its storage string. It also holds the server-side Stub and
 * client-side Proxy that carry those calls. Stub.asInterface gives the local object when the
 * binder lives in this process and a Proxy otherwise. The Proxy writes each call into a Parcel
 * headed by the interface descriptor and sends it under a fixed transaction code. Stub.onTransact
 * checks that header, reads the arguments in the same order, calls the implementation and writes
 * the result after a no-exception marker. When a transaction comes back unhandled, the Proxy falls
 * back to a process-wide default implementation, which can be set once.
 */
package com.solrelio.mcs.approuter.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStartupConfig_Android extends IInterface { 
    abstract class Stub extends Binder implements IStartupConfig_Android {
    private static final String DESCRIPTOR = "com.solrelio.mcs.approuter.android.IStartupConfig_Android";
    /**
     * Transaction codes shared by Proxy and onTransact; both ends must agree on each number, so
     * renumbering breaks callers that still use the old values.
     */
    public static final int TRANSACTION_isAppStarted = 1;
    public static final int TRANSACTION_startApp = 2;
    public static final int TRANSACTION_toStorageString = 3;
    public Stub() {
      // Attaches this object under the descriptor so that asInterface, called in the same process,
      // returns it directly instead of wrapping it in a Proxy.
      this.attachInterface(this, "com.solrelio.mcs.approuter.android.IStartupConfig_Android");
    }
    /**
     * Returns null for a null binder, the object itself when it is local and implements this
     * interface, and otherwise a new Proxy over the binder.
     */
    public static IStartupConfig_Android asInterface(IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      // queryLocalInterface finds the object attached in the constructor only for a local binder;
      // a remote binder gives null and falls through to the Proxy.
      IInterface iin = obj.queryLocalInterface("com.solrelio.mcs.approuter.android.IStartupConfig_Android");
      if (((iin!=null)&&(iin instanceof IStartupConfig_Android))) {
        return ((IStartupConfig_Android) iin);
      }
      return new Proxy(obj);
    }

 
      /**
       * A Stub is itself the binder that is handed to other processes.
       */
      public IBinder asBinder()
      {
        return this;
      }
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      // Each case must read arguments and write results in exactly the order the matching Proxy
      // method writes and reads them.
      switch (code) {
      case TRANSACTION_isAppStarted: {
        // Rejects a parcel whose interface token is not this descriptor before any argument is
        // read.
        data.enforceInterface("com.solrelio.mcs.approuter.android.IStartupConfig_Android");
        boolean _result = this.isAppStarted();
        reply.writeNoException();
        // Booleans travel as an int, 1 for true and 0 for false; the Proxy treats any non-zero
        // value as true.
        reply.writeInt(((_result) ? (1) : (0)));
        return true;
      }
      case TRANSACTION_startApp: {
        data.enforceInterface("com.solrelio.mcs.approuter.android.IStartupConfig_Android");

        AppID_Android _arg0=null;

        // A leading int says whether an AppID_Android follows; 0 means the caller passed null, so
        // startApp receives null.
        if (data.readInt() != 0)
        {
          _arg0 = AppID_Android.CREATOR.createFromParcel(data);
        }

        this.startApp(_arg0);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_toStorageString: {
        data.enforceInterface("com.solrelio.mcs.approuter.android.IStartupConfig_Android");
        String _result = this.toStorageString();
        reply.writeNoException();
        reply.writeString(_result);
        return true;
      }
      // Answers the framework's request for the interface name.
      case INTERFACE_TRANSACTION: {
        reply.writeString("com.solrelio.mcs.approuter.android.IStartupConfig_Android");
        return true;
      }
      }
      return super.onTransact(code, data, reply, flags);
    }
    /**
     * Client-side forwarder to mRemote; each method obtains a request and a reply Parcel and
     * recycles both in finally, even when the call throws.
     */
    public static class Proxy implements IStartupConfig_Android {
      private IBinder mRemote;
      public Proxy(IBinder remote) {
        mRemote = remote;
      }
      @Override
      public IBinder asBinder() {
        return mRemote;
      }
      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }
      @Override
      public boolean isAppStarted() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 makes a blocking call that waits for the reply; a false status means the
          // remote side did not handle the code, and then the default implementation answers if
          // one is set.
          boolean _status = mRemote.transact(Stub.TRANSACTION_isAppStarted, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().isAppStarted();
          }
          // Rethrows here any exception the remote side recorded in the reply, before the result
          // is read.
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override
      public void startApp(AppID_Android appID) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Mirrors the presence flag that onTransact reads: 1 followed by the parcelled AppID, or
          // 0 for null.
          if ((appID!=null)) {
            _data.writeInt(1);
            appID.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_startApp, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().startApp(appID);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override
      public String toStorageString() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_toStorageString, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().toStorageString();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Fallback shared by every Proxy in the process; written only through setDefaultImpl.
       */
      public static IStartupConfig_Android sDefaultImpl;
    }
    /**
     * Sets the fallback at most once: a call while one is already set throws
     * IllegalStateException, and a null argument leaves it unset and returns false.
     */
    public static boolean setDefaultImpl(IStartupConfig_Android impl) {
      if (Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static IStartupConfig_Android getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }
  }

    /**
     * Runs in the implementing process; appID is null when the caller passed none.
     */
    public void startApp(AppID_Android appID) throws RemoteException;

public boolean isAppStarted() throws RemoteException;

public String toStorageString() throws RemoteException;
 /**
  * Implementation that does nothing: startApp is empty, toStorageString gives null, isAppStarted
  * gives false and asBinder gives null.
  */
 public static class Default implements IStartupConfig_Android {
    @Override
    public void startApp(AppID_Android appID) throws RemoteException {
    }
    @Override
    public String toStorageString() throws RemoteException {
      return null;
    }
    @Override
    public boolean isAppStarted() throws RemoteException {
      return false;
    }
    @Override
    public IBinder asBinder() {
      return null;
    }
  }}
