/*
 * Binder transport for the app router service, carrying eleven calls: client registration, app
 * registration, app server start and stop, app answers, Bluetooth device connection and stream
 * connections. The Stub decodes each transaction code in onTransact and runs the service's own
 * method, and the Proxy encodes the arguments in the same order, sends the call and decodes the
 * reply. Objects with behavior (clients, startup configs, app servers and data layers) travel as
 * binders and are turned back into interfaces through their own Stub.asInterface. IDs, messages
 * and devices travel as parcelables, each preceded by a presence flag of 1 or 0. Stub and Proxy
 * depend on identical codes and field order.
 */
package com.solrelio.mcs.approuter.android;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The app router service's binder: app registration, app servers, stream connections.
 * Binder interface: the Stub receives calls, the Proxy sends them (same descriptor and codes).
 */
public interface IAppRouter_Android extends IInterface
{
	void registerClient(IAppRouterClient_Android client) throws RemoteException;

	void unregisterClient(IAppRouterClient_Android client) throws RemoteException;

	AppID_Android registerApp(String appName, IStartupConfig_Android config) throws RemoteException;

	void unregisterApp(AppID_Android appID) throws RemoteException;

	void sendAppResponse(AppMessage_Android response) throws RemoteException;

	void appServerStarted(AppID_Android appID, IAppServer_Android appServer) throws RemoteException;

	void appServerStopped(AppID_Android appID) throws RemoteException;

	void connectDevice(BluetoothDevice device) throws RemoteException;

	IMCSDataLayer_Android openStreamConnection(AppID_Android appID, int port) throws RemoteException;

	AppID_Android findAppByName(String appName) throws RemoteException;

	void closeStreamConnection(AppID_Android appID, IMCSDataLayer_Android dataLayer) throws RemoteException;

	abstract class Stub extends Binder implements IAppRouter_Android
	{
		private static final String DESCRIPTOR = "com.solrelio.mcs.approuter.android.IAppRouter_Android";
		/**
		 * Codes are positions counted from FIRST_CALL_TRANSACTION, so reordering or inserting one
		 * shifts the meaning of every later code for any peer that uses these values.
		 */
		static final int TRANSACTION_registerClient = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_unregisterClient = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_registerApp = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_unregisterApp = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_sendAppResponse = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_appServerStarted = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_appServerStopped = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_connectDevice = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_openStreamConnection = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_findAppByName = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_closeStreamConnection = IBinder.FIRST_CALL_TRANSACTION + 10;

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IAppRouter_Android asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			// A service in the caller's own process is used directly, and a remote one is wrapped
			// in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IAppRouter_Android)
				return (IAppRouter_Android) iin;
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
			// Answers the framework's descriptor query before the switch.
			if (code == INTERFACE_TRANSACTION)
			{
				_reply.writeString(DESCRIPTOR);
				return true;
			}
			switch (code)
			{
			case TRANSACTION_registerClient:
			{
				_data.enforceInterface(DESCRIPTOR);
				// The client arrives as a binder. asInterface returns a Proxy when the client
				// lives in another process, or null when no binder was sent.
				IAppRouterClient_Android client = IAppRouterClient_Android.Stub.asInterface(_data.readStrongBinder());
				registerClient(client);
				_reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterClient:
			{
				_data.enforceInterface(DESCRIPTOR);
				IAppRouterClient_Android client = IAppRouterClient_Android.Stub.asInterface(_data.readStrongBinder());
				unregisterClient(client);
				_reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerApp:
			{
				_data.enforceInterface(DESCRIPTOR);
				String appName = _data.readString();
				// The startup config also arrives as a binder, so calls on it reach the
				// registering process.
				IStartupConfig_Android config = IStartupConfig_Android.Stub.asInterface(_data.readStrongBinder());
				AppID_Android _result = registerApp(appName, config);
				_reply.writeNoException();
				// A null result is sent as a 0 flag alone, which the Proxy turns back into null.
				if (_result != null) { _reply.writeInt(1); _result.writeToParcel(_reply, 0); } else { _reply.writeInt(0); }
				return true;
			}
			case TRANSACTION_unregisterApp:
			{
				_data.enforceInterface(DESCRIPTOR);
				// Reads the presence flag first; with 0, the method receives a null ID.
				AppID_Android appID = (_data.readInt() != 0 ? AppID_Android.CREATOR.createFromParcel(_data) : null);
				unregisterApp(appID);
				_reply.writeNoException();
				return true;
			}
			case TRANSACTION_sendAppResponse:
			{
				_data.enforceInterface(DESCRIPTOR);
				AppMessage_Android response = (_data.readInt() != 0 ? AppMessage_Android.CREATOR.createFromParcel(_data) : null);
				sendAppResponse(response);
				_reply.writeNoException();
				return true;
			}
			case TRANSACTION_appServerStarted:
			{
				_data.enforceInterface(DESCRIPTOR);
				AppID_Android appID = (_data.readInt() != 0 ? AppID_Android.CREATOR.createFromParcel(_data) : null);
				// The app server is passed as a binder, so later calls on it run in the app's
				// process.
				IAppServer_Android appServer = IAppServer_Android.Stub.asInterface(_data.readStrongBinder());
				appServerStarted(appID, appServer);
				_reply.writeNoException();
				return true;
			}
			case TRANSACTION_appServerStopped:
			{
				_data.enforceInterface(DESCRIPTOR);
				AppID_Android appID = (_data.readInt() != 0 ? AppID_Android.CREATOR.createFromParcel(_data) : null);
				appServerStopped(appID);
				_reply.writeNoException();
				return true;
			}
			case TRANSACTION_connectDevice:
			{
				_data.enforceInterface(DESCRIPTOR);
				// BluetoothDevice is a framework parcelable and uses the same flag-then-object
				// layout.
				BluetoothDevice device = (_data.readInt() != 0 ? BluetoothDevice.CREATOR.createFromParcel(_data) : null);
				connectDevice(device);
				_reply.writeNoException();
				return true;
			}
			case TRANSACTION_openStreamConnection:
			{
				_data.enforceInterface(DESCRIPTOR);
				AppID_Android appID = (_data.readInt() != 0 ? AppID_Android.CREATOR.createFromParcel(_data) : null);
				int port = _data.readInt();
				IMCSDataLayer_Android _result = openStreamConnection(appID, port);
				_reply.writeNoException();
				// The returned data layer goes back as a binder, and a null result is written as a
				// null binder.
				_reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
				return true;
			}
			case TRANSACTION_findAppByName:
			{
				_data.enforceInterface(DESCRIPTOR);
				String appName = _data.readString();
				AppID_Android _result = findAppByName(appName);
				_reply.writeNoException();
				if (_result != null) { _reply.writeInt(1); _result.writeToParcel(_reply, 0); } else { _reply.writeInt(0); }
				return true;
			}
			case TRANSACTION_closeStreamConnection:
			{
				_data.enforceInterface(DESCRIPTOR);
				AppID_Android appID = (_data.readInt() != 0 ? AppID_Android.CREATOR.createFromParcel(_data) : null);
				// The data layer comes back as a binder, in the same form openStreamConnection
				// returned it.
				IMCSDataLayer_Android dataLayer = IMCSDataLayer_Android.Stub.asInterface(_data.readStrongBinder());
				closeStreamConnection(appID, dataLayer);
				_reply.writeNoException();
				return true;
			}
			default:
				// Unknown codes go to Binder's default handling.
				return super.onTransact(code, _data, _reply, flags);
			}
		}

		private static class Proxy implements IAppRouter_Android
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
			public void registerClient(IAppRouterClient_Android client) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null client is written as a null binder, which the Stub turns into a null
					// argument.
					_data.writeStrongBinder(client != null ? client.asBinder() : null);
					m_remote.transact(Stub.TRANSACTION_registerClient, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterClient(IAppRouterClient_Android client) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(client != null ? client.asBinder() : null);
					m_remote.transact(Stub.TRANSACTION_unregisterClient, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public AppID_Android registerApp(String appName, IStartupConfig_Android config) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appName);
					_data.writeStrongBinder(config != null ? config.asBinder() : null);
					// Two-way call. The reply holds the status written by writeNoException, or an
					// exception, and then the result.
					m_remote.transact(Stub.TRANSACTION_registerApp, _data, _reply, 0);
					// Rethrows an exception reported by the service before the result is read.
					_reply.readException();
					// Reads the presence flag written by the Stub; 0 gives null.
					AppID_Android _result = (_reply.readInt() != 0 ? AppID_Android.CREATOR.createFromParcel(_reply) : null);
					return _result;
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterApp(AppID_Android appID) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// Writes flag 1 followed by the ID, or 0 alone, which matches the Stub's read.
					if (appID != null) { _data.writeInt(1); appID.writeToParcel(_data, 0); } else { _data.writeInt(0); }
					m_remote.transact(Stub.TRANSACTION_unregisterApp, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void sendAppResponse(AppMessage_Android response) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if (response != null) { _data.writeInt(1); response.writeToParcel(_data, 0); } else { _data.writeInt(0); }
					m_remote.transact(Stub.TRANSACTION_sendAppResponse, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void appServerStarted(AppID_Android appID, IAppServer_Android appServer) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if (appID != null) { _data.writeInt(1); appID.writeToParcel(_data, 0); } else { _data.writeInt(0); }
					_data.writeStrongBinder(appServer != null ? appServer.asBinder() : null);
					m_remote.transact(Stub.TRANSACTION_appServerStarted, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void appServerStopped(AppID_Android appID) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if (appID != null) { _data.writeInt(1); appID.writeToParcel(_data, 0); } else { _data.writeInt(0); }
					m_remote.transact(Stub.TRANSACTION_appServerStopped, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void connectDevice(BluetoothDevice device) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// Uses the same flag layout for the device.
					if (device != null) { _data.writeInt(1); device.writeToParcel(_data, 0); } else { _data.writeInt(0); }
					m_remote.transact(Stub.TRANSACTION_connectDevice, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public IMCSDataLayer_Android openStreamConnection(AppID_Android appID, int port) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if (appID != null) { _data.writeInt(1); appID.writeToParcel(_data, 0); } else { _data.writeInt(0); }
					_data.writeInt(port);
					m_remote.transact(Stub.TRANSACTION_openStreamConnection, _data, _reply, 0);
					_reply.readException();
					// A null binder in the reply gives a null data layer.
					IMCSDataLayer_Android _result = IMCSDataLayer_Android.Stub.asInterface(_reply.readStrongBinder());
					return _result;
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public AppID_Android findAppByName(String appName) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appName);
					m_remote.transact(Stub.TRANSACTION_findAppByName, _data, _reply, 0);
					_reply.readException();
					// Decoded the same way as the registerApp result.
					AppID_Android _result = (_reply.readInt() != 0 ? AppID_Android.CREATOR.createFromParcel(_reply) : null);
					return _result;
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void closeStreamConnection(AppID_Android appID, IMCSDataLayer_Android dataLayer) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if (appID != null) { _data.writeInt(1); appID.writeToParcel(_data, 0); } else { _data.writeInt(0); }
					// Sent as the layer's binder; for a layer that is itself a Proxy, this is the
					// remote binder it wraps.
					_data.writeStrongBinder(dataLayer != null ? dataLayer.asBinder() : null);
					m_remote.transact(Stub.TRANSACTION_closeStreamConnection, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					// Parcels go back to the pool in every case.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
