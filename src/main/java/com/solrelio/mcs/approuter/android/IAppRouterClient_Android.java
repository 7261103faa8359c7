/*
 * Binder transport for status notifications sent to router clients. The Stub unpacks an incoming
 * notify call and runs the local implementation, and the Proxy packs the call for a remote client.
 * Both sides write and read the same parcel layout in the same order: interface token, what, arg1,
 * arg2, text, then a presence flag and the optional Bundle. Any change to that layout has to be
 * made on both sides.
 */
package com.solrelio.mcs.approuter.android;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A client of the app router service that gets its status messages.
 * Binder interface: the Stub receives calls, the Proxy sends them (same descriptor and codes).
 */
public interface IAppRouterClient_Android extends IInterface
{
	void notify(int what, int arg1, int arg2, String text, Bundle extras) throws RemoteException;

	abstract class Stub extends Binder implements IAppRouterClient_Android
	{
		private static final String DESCRIPTOR = "com.solrelio.mcs.approuter.android.IAppRouterClient_Android";
		/**
		 * Binder codes for user calls start at FIRST_CALL_TRANSACTION, and the Stub and Proxy must
		 * use the same value.
		 */
		static final int TRANSACTION_notify = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IAppRouterClient_Android asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			// In the same process the binder is the Stub itself and is returned directly, with no
			// parceling; otherwise calls go through a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IAppRouterClient_Android)
				return (IAppRouterClient_Android) iin;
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
			// Answers the framework's query for this interface's descriptor.
			if (code == INTERFACE_TRANSACTION)
			{
				_reply.writeString(DESCRIPTOR);
				return true;
			}
			switch (code)
			{
			case TRANSACTION_notify:
			{
				// Rejects a parcel whose interface token does not match DESCRIPTOR.
				_data.enforceInterface(DESCRIPTOR);
				int what = _data.readInt();
				int arg1 = _data.readInt();
				int arg2 = _data.readInt();
				String text = _data.readString();
				// A flag of 0 means the sender passed a null Bundle, and 1 means the Bundle
				// follows.
				Bundle extras = (_data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_data) : null);
				notify(what, arg1, arg2, text, extras);
				// The caller's readException expects this status before anything else.
				_reply.writeNoException();
				return true;
			}
			default:
				return super.onTransact(code, _data, _reply, flags);
			}
		}

		private static class Proxy implements IAppRouterClient_Android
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
			public void notify(int what, int arg1, int arg2, String text, Bundle extras) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(what);
					_data.writeInt(arg1);
					_data.writeInt(arg2);
					_data.writeString(text);
					if (extras != null) { _data.writeInt(1); extras.writeToParcel(_data, 0); } else { _data.writeInt(0); }
					// Flags of 0 make this a two-way call, so the caller blocks until the remote
					// notify returns.
					m_remote.transact(Stub.TRANSACTION_notify, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					// Parcels come from a shared pool and are returned to it even when transact
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
