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

	private void call(int code, IBinder binder, String text) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(RemoteServiceStub.DESCRIPTOR);
			if (code == RemoteServiceStub.TRANSACTION_addPendingFile)
				data.writeString(text);
			else if (code != RemoteServiceStub.TRANSACTION_resendStatus)
				data.writeStrongBinder(binder);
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
		call(RemoteServiceStub.TRANSACTION_resendStatus, null, null);
	}

	@Override
	public void unregisterCallback(RemoteMessageCallback cb) throws RemoteException
	{
		call(RemoteServiceStub.TRANSACTION_unregisterCallback, cb != null ? cb.asBinder() : null, null);
	}

	@Override
	public void addPendingFile(String fileName) throws RemoteException
	{
		call(RemoteServiceStub.TRANSACTION_addPendingFile, null, fileName);
	}

	@Override
	public void registerCallback(RemoteMessageCallback cb) throws RemoteException
	{
		call(RemoteServiceStub.TRANSACTION_registerCallback, cb != null ? cb.asBinder() : null, null);
	}
}
