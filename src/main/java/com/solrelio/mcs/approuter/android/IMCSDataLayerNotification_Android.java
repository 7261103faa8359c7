/*
 * Carries three argument-free data-layer events (connection established, data received, connection
 * closed) across processes through Android binder. A caller gets an implementation from
 * Stub.asInterface. Within the same process that is the local Stub object itself; otherwise it is
 * a Proxy. The Proxy writes only the interface token into a Parcel and transacts under the event's
 * code. On the receiving side, Stub.onTransact checks the token, calls the subclass's method and
 * writes an empty no-exception reply, so the transaction code alone tells the events apart.
 */
package com.solrelio.mcs.approuter.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Listener of a data layer handed over the binder.
 * Binder interface: the Stub receives calls, the Proxy sends them (same descriptor and codes).
 */
public interface IMCSDataLayerNotification_Android extends IInterface
{
	void onConnectionEstablished() throws RemoteException;

	void onDataReceived() throws RemoteException;

	void onConnectionClosed() throws RemoteException;

	abstract class Stub extends Binder implements IMCSDataLayerNotification_Android
	{
		private static final String DESCRIPTOR = "com.solrelio.mcs.approuter.android.IMCSDataLayerNotification_Android";
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, and the Stub switch and every Proxy
		 * method use these same constants; changing one side alone routes calls to the wrong
		 * method.
		 */
		static final int TRANSACTION_onConnectionEstablished = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onDataReceived = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onConnectionClosed = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub()
		{
			// Registers this object under DESCRIPTOR so queryLocalInterface in asInterface finds
			// it and in-process callers skip marshalling.
			attachInterface(this, DESCRIPTOR);
		}

		public static IMCSDataLayerNotification_Android asInterface(IBinder obj)
		{
			// A null binder yields a null interface rather than a Proxy wrapping nothing.
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IMCSDataLayerNotification_Android)
				return (IMCSDataLayerNotification_Android) iin;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel _data, Parcel _reply, int flags) throws RemoteException
		{
			// INTERFACE_TRANSACTION is the framework's request for the descriptor, answered before
			// the method switch.
			if (code == INTERFACE_TRANSACTION)
			{
				_reply.writeString(DESCRIPTOR);
				return true;
			}
			switch (code)
			{
			case TRANSACTION_onConnectionEstablished:
			{
				// enforceInterface rejects a Parcel whose token differs from DESCRIPTOR by
				// throwing SecurityException, so the method is never called for a mismatched
				// caller.
				_data.enforceInterface(DESCRIPTOR);
				onConnectionEstablished();
				_reply.writeNoException();
				return true;
			}
			case TRANSACTION_onDataReceived:
			{
				_data.enforceInterface(DESCRIPTOR);
				onDataReceived();
				_reply.writeNoException();
				return true;
			}
			case TRANSACTION_onConnectionClosed:
			{
				_data.enforceInterface(DESCRIPTOR);
				onConnectionClosed();
				_reply.writeNoException();
				return true;
			}
			default:
				// Unknown codes go to Binder, which handles the framework's own transactions and
				// otherwise returns false.
				return super.onTransact(code, _data, _reply, flags);
			}
		}

		private static class Proxy implements IMCSDataLayerNotification_Android
		{
			private final IBinder m_remote;

			Proxy(IBinder remote)
			{
				m_remote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return m_remote;
			}

			@Override
			public void onConnectionEstablished() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					m_remote.transact(Stub.TRANSACTION_onConnectionEstablished, _data, _reply, 0);
					// With flag 0 transact blocks until the reply arrives; readException then
					// rethrows here any exception the Stub wrote into the reply.
					_reply.readException();
				}
				finally
				{
					// Both parcels go back to the pool even when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onDataReceived() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					m_remote.transact(Stub.TRANSACTION_onDataReceived, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onConnectionClosed() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					m_remote.transact(Stub.TRANSACTION_onConnectionClosed, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
