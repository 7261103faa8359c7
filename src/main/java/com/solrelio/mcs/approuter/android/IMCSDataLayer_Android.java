/*
 * Exposes a byte-stream data layer to another process over Android binder, using the same
 * Stub/Proxy pattern as the notification interface. asInterface returns the local Stub in-process
 * or a Proxy otherwise; each Proxy method writes the token and its arguments into a Parcel and
 * transacts, and Stub.onTransact reads them back in the same order before calling the subclass.
 * readData is the one call that returns data: only the buffer length travels out, the Stub reads
 * into a fresh array of that size, and the filled array comes back in the reply to be copied into
 * the caller's buffer. Listener registration passes the notification's binder, so the remote side
 * calls back through IMCSDataLayerNotification_Android.
 */
package com.solrelio.mcs.approuter.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A data layer (byte stream) handed to another process.
 * Binder interface: the Stub receives calls, the Proxy sends them (same descriptor and codes).
 */
public interface IMCSDataLayer_Android extends IInterface
{
	int readData(byte[] buffer, int bufferSize) throws RemoteException;

	void writeData(byte[] buffer, int bufferSize) throws RemoteException;

	void closeConnection() throws RemoteException;

	void registerNotification(IMCSDataLayerNotification_Android notifiable) throws RemoteException;

	void unRegisterNotification(IMCSDataLayerNotification_Android notifiable) throws RemoteException;

	abstract class Stub extends Binder implements IMCSDataLayer_Android
	{
		private static final String DESCRIPTOR = "com.solrelio.mcs.approuter.android.IMCSDataLayer_Android";
		/**
		 * Codes follow the method order; the onTransact switch and the Proxy methods must use the
		 * same constant for each call.
		 */
		static final int TRANSACTION_readData = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_writeData = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_closeConnection = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_registerNotification = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_unRegisterNotification = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IMCSDataLayer_Android asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IMCSDataLayer_Android)
				return (IMCSDataLayer_Android) iin;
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
			if (code == INTERFACE_TRANSACTION)
			{
				_reply.writeString(DESCRIPTOR);
				return true;
			}
			switch (code)
			{
			case TRANSACTION_readData:
			{
				_data.enforceInterface(DESCRIPTOR);
				// Only the length crosses for a read; Math.max turns a negative length into an
				// empty array instead of letting the allocation throw.
				byte[] buffer = new byte[Math.max(0, _data.readInt())];
				// Read order must match the Proxy's write order: buffer length first, then
				// bufferSize.
				int bufferSize = _data.readInt();
				int _result = readData(buffer, bufferSize);
				_reply.writeNoException();
				// The result goes before the array, matching the Proxy, which reads the int first
				// and then calls createByteArray.
				_reply.writeInt(_result);
				_reply.writeByteArray(buffer);
				return true;
			}
			case TRANSACTION_writeData:
			{
				_data.enforceInterface(DESCRIPTOR);
				// createByteArray reads the length-prefixed array written by writeByteArray,
				// giving null if null was sent.
				byte[] buffer = _data.createByteArray();
				int bufferSize = _data.readInt();
				writeData(buffer, bufferSize);
				_reply.writeNoException();
				return true;
			}
			case TRANSACTION_closeConnection:
			{
				_data.enforceInterface(DESCRIPTOR);
				closeConnection();
				_reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerNotification:
			{
				_data.enforceInterface(DESCRIPTOR);
				// The strong binder is wrapped again with asInterface: a listener living in this
				// process comes back as its own object, a remote one as a Proxy.
				IMCSDataLayerNotification_Android notifiable = IMCSDataLayerNotification_Android.Stub.asInterface(_data.readStrongBinder());
				registerNotification(notifiable);
				_reply.writeNoException();
				return true;
			}
			case TRANSACTION_unRegisterNotification:
			{
				_data.enforceInterface(DESCRIPTOR);
				IMCSDataLayerNotification_Android notifiable = IMCSDataLayerNotification_Android.Stub.asInterface(_data.readStrongBinder());
				unRegisterNotification(notifiable);
				_reply.writeNoException();
				return true;
			}
			default:
				return super.onTransact(code, _data, _reply, flags);
			}
		}

		private static class Proxy implements IMCSDataLayer_Android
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
			public int readData(byte[] buffer, int bufferSize) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// For a null buffer the length 0 is sent, so the Stub reads into an empty
					// array.
					_data.writeInt(buffer != null ? buffer.length : 0);
					_data.writeInt(bufferSize);
					m_remote.transact(Stub.TRANSACTION_readData, _data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					byte[] _buffer = _reply.createByteArray();
					if (buffer != null && _buffer != null)
						System.arraycopy(_buffer, 0, buffer, 0, Math.min(buffer.length, _buffer.length));
					return _result;
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void writeData(byte[] buffer, int bufferSize) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// writeByteArray sends the whole array, not only bufferSize bytes; bufferSize
					// follows as a separate int.
					_data.writeByteArray(buffer);
					_data.writeInt(bufferSize);
					m_remote.transact(Stub.TRANSACTION_writeData, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void closeConnection() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					m_remote.transact(Stub.TRANSACTION_closeConnection, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void registerNotification(IMCSDataLayerNotification_Android notifiable) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null listener goes out as a null binder, which the Stub turns back into
					// null through asInterface.
					_data.writeStrongBinder(notifiable != null ? notifiable.asBinder() : null);
					m_remote.transact(Stub.TRANSACTION_registerNotification, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unRegisterNotification(IMCSDataLayerNotification_Android notifiable) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(notifiable != null ? notifiable.asBinder() : null);
					m_remote.transact(Stub.TRANSACTION_unRegisterNotification, _data, _reply, 0);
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
