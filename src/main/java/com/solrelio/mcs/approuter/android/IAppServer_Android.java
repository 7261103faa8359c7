/*
 * Binder transport for app servers that run in another process. The router holds a Proxy and calls
 * getAppName, getAppState, onNewRequest, startApp and stopApp, and the app's Stub decodes each
 * call and runs its own implementation. onNewRequest carries the routed request and its answer as
 * parcelables, each behind a presence flag of 1 or 0, so either may be null. Stub and Proxy must
 * agree on the codes and on the order in which each field is written and read.
 */
package com.solrelio.mcs.approuter.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * An app server living in another process, as the router calls it.
 * Binder interface: the Stub receives calls, the Proxy sends them (same descriptor and codes).
 */
public interface IAppServer_Android extends IInterface
{
	String getAppName() throws RemoteException;

	int getAppState() throws RemoteException;

	AppMessage_Android onNewRequest(AppMessage_Android request) throws RemoteException;

	void startApp(AppID_Android appID) throws RemoteException;

	void stopApp() throws RemoteException;

	abstract class Stub extends Binder implements IAppServer_Android
	{
		private static final String DESCRIPTOR = "com.solrelio.mcs.approuter.android.IAppServer_Android";
		/**
		 * Five consecutive codes from FIRST_CALL_TRANSACTION; both sides must use the same
		 * numbering.
		 */
		static final int TRANSACTION_getAppName = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_getAppState = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onNewRequest = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_startApp = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_stopApp = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IAppServer_Android asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			// In the app's own process its Stub is returned directly; elsewhere a Proxy forwards
			// the calls.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IAppServer_Android)
				return (IAppServer_Android) iin;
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
			// Answers the framework's descriptor query.
			if (code == INTERFACE_TRANSACTION)
			{
				_reply.writeString(DESCRIPTOR);
				return true;
			}
			switch (code)
			{
			case TRANSACTION_getAppName:
			{
				_data.enforceInterface(DESCRIPTOR);
				// The result is written after the no-exception status, and the Proxy reads them in
				// that order.
				String _result = getAppName();
				_reply.writeNoException();
				_reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getAppState:
			{
				_data.enforceInterface(DESCRIPTOR);
				int _result = getAppState();
				_reply.writeNoException();
				_reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_onNewRequest:
			{
				_data.enforceInterface(DESCRIPTOR);
				// A 0 flag means the router sent no request, and the implementation then receives
				// null.
				AppMessage_Android request = (_data.readInt() != 0 ? AppMessage_Android.CREATOR.createFromParcel(_data) : null);
				AppMessage_Android _result = onNewRequest(request);
				_reply.writeNoException();
				// A null answer is sent as a 0 flag alone.
				if (_result != null) { _reply.writeInt(1); _result.writeToParcel(_reply, 0); } else { _reply.writeInt(0); }
				return true;
			}
			case TRANSACTION_startApp:
			{
				_data.enforceInterface(DESCRIPTOR);
				// The ID to start under, or null when the flag is 0.
				AppID_Android appID = (_data.readInt() != 0 ? AppID_Android.CREATOR.createFromParcel(_data) : null);
				startApp(appID);
				_reply.writeNoException();
				return true;
			}
			case TRANSACTION_stopApp:
			{
				_data.enforceInterface(DESCRIPTOR);
				stopApp();
				_reply.writeNoException();
				return true;
			}
			default:
				return super.onTransact(code, _data, _reply, flags);
			}
		}

		private static class Proxy implements IAppServer_Android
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
			public String getAppName() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// Two-way call with no arguments beyond the interface token.
					m_remote.transact(Stub.TRANSACTION_getAppName, _data, _reply, 0);
					_reply.readException();
					// Read only after readException, which rethrows anything the app server
					// reported.
					String _result = _reply.readString();
					return _result;
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getAppState() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					m_remote.transact(Stub.TRANSACTION_getAppState, _data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public AppMessage_Android onNewRequest(AppMessage_Android request) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// The request is written behind its presence flag, which matches the Stub's
					// read.
					if (request != null) { _data.writeInt(1); request.writeToParcel(_data, 0); } else { _data.writeInt(0); }
					m_remote.transact(Stub.TRANSACTION_onNewRequest, _data, _reply, 0);
					_reply.readException();
					// A 0 flag in the reply gives a null answer.
					AppMessage_Android _result = (_reply.readInt() != 0 ? AppMessage_Android.CREATOR.createFromParcel(_reply) : null);
					return _result;
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void startApp(AppID_Android appID) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if (appID != null) { _data.writeInt(1); appID.writeToParcel(_data, 0); } else { _data.writeInt(0); }
					m_remote.transact(Stub.TRANSACTION_startApp, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void stopApp() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flags are 0, so this blocks until the app's stopApp returns.
					m_remote.transact(Stub.TRANSACTION_stopApp, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					// Recycled in every case, even when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
