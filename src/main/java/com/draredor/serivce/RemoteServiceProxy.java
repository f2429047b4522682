/*
 * Client-side IRemoteService that turns each call into a binder transaction. request() starts a
 * parcel with the interface token, the method appends its arguments, and send() transacts and
 * waits for the reply. Any exception the service wrote into the reply is then rethrown here.
 */
package com.draredor.serivce;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/* 客户端一侧: 把 IRemoteService 的调用经 transact 交给 RemoteServiceStub */
class RemoteServiceProxy implements IRemoteService
{
	private IBinder remote;

	RemoteServiceProxy(IBinder remote)
	{
		this.remote = remote;
	}

	@Override
	public IBinder asBinder()
	{
		return remote;
	}

	/**
	 * Every request must begin with the descriptor token the stub checks. The parcel is recycled
	 * by send(), so it must not be used after it is passed there.
	 */
	private Parcel request()
	{
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(RemoteServiceStub.DESCRIPTOR);
		return data;
	}

	private void send(int code, Parcel data) throws RemoteException
	{
		Parcel reply = Parcel.obtain();
		try {
			// Flag 0 makes the call two-way, so this blocks until the service has handled it and
			// filled the reply.
			remote.transact(code, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void resendStatus() throws RemoteException
	{
		send(RemoteServiceStub.TRANSACTION_resendStatus, request());
	}

	@Override
	public void unregisterCallback(RemoteMessageCallback cb) throws RemoteException
	{
		Parcel data = request();
		// Only the callback's binder crosses the process boundary, not the object itself. A null
		// callback is sent as a null binder, so the stub receives null.
		data.writeStrongBinder(cb != null ? cb.asBinder() : null);
		send(RemoteServiceStub.TRANSACTION_unregisterCallback, data);
	}

	@Override
	public void addPendingFile(String fileName) throws RemoteException
	{
		Parcel data = request();
		data.writeString(fileName);
		send(RemoteServiceStub.TRANSACTION_addPendingFile, data);
	}

	@Override
	public void registerCallback(RemoteMessageCallback cb) throws RemoteException
	{
		Parcel data = request();
		data.writeStrongBinder(cb != null ? cb.asBinder() : null);
		send(RemoteServiceStub.TRANSACTION_registerCallback, data);
	}
}
