package com.draredor.serivce;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/* 服务一侧: 把 onProgress 经 transact 交给客户端的 RemoteMessageCallbackStub */
class RemoteMessageCallbackProxy implements RemoteMessageCallback
{
	private IBinder remote;

	RemoteMessageCallbackProxy(IBinder remote)
	{
		this.remote = remote;
	}

	@Override
	public IBinder asBinder()
	{
		return remote;
	}

	@Override
	public void onProgress(String fileName, int status) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(RemoteMessageCallbackStub.DESCRIPTOR);
			data.writeString(fileName);
			data.writeInt(status);
			remote.transact(RemoteMessageCallbackStub.TRANSACTION_onProgress, data, reply, 0);
			// Rethrows any exception the client's stub wrote into the reply. The finally block
			// recycles both parcels on success and on failure.
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
