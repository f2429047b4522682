/*
 * Receiving side of the client callback binder. Subclasses implement onProgress, and onTransact
 * unpacks each incoming call into it.
 */
package com.draredor.serivce;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteMessageCallbackStub extends Binder implements RemoteMessageCallback
{
	public RemoteMessageCallbackStub()
	{
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Returns the local object when the binder lives in this process and otherwise wraps it in a
	 * proxy that sends transactions; a null binder gives null.
	 */
	public static RemoteMessageCallback asInterface(IBinder obj)
	{
		if((obj==null))
		{
			return null;
		}
		IInterface iinterface=obj.queryLocalInterface(DESCRIPTOR);
		if(((iinterface!=null)&&(iinterface instanceof RemoteMessageCallback)))
		{
			return ((RemoteMessageCallback)iinterface);
		}
		return new RemoteMessageCallbackProxy(obj);
	}
	
	@Override
	public IBinder asBinder()
	{
		return this;
	}
	
	@Override
	public boolean onTransact(int code,Parcel data,Parcel reply,int flags) throws RemoteException
	{
		switch(code)
		{
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			
			// Arguments are read in the order the caller wrote them, string then int, so changing
			// only one side breaks the call.
			case TRANSACTION_onProgress:
			{
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0=data.readString();
				int _arg1;
				_arg1=data.readInt();
				this.onProgress(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
		}
		return super.onTransact(code, data, reply, flags);
	}
	static final int TRANSACTION_onProgress=(IBinder.FIRST_CALL_TRANSACTION+0);
	static final String DESCRIPTOR="com.draredor.serivce.RemoteMessageCallback";
}
