/*
 * Server side of the service binder. onTransact decodes each client call by its transaction code
 * and dispatches it to the matching IRemoteService method, which RemoteServiceImpl supplies.
 * asInterface gives a caller in the same process a direct reference and any other caller a proxy.
 * Every call checks the interface token, reads its arguments and writes an empty reply.
 */
package com.draredor.serivce;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteServiceStub extends Binder implements IRemoteService
{
	public RemoteServiceStub()
	{
		this.attachInterface(this, DESCRIPTOR);
	}
	public static IRemoteService asInterface(IBinder obj)
	{
		if((obj==null)) {
			return null;
		}
		IInterface iin=obj.queryLocalInterface(DESCRIPTOR);

		if(((iin!=null)&&(iin instanceof IRemoteService)))
		{
			return ((IRemoteService)iin);
		}
		return new RemoteServiceProxy(obj);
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
			
			// The callback arrives as a binder and is wrapped with
			// RemoteMessageCallbackStub.asInterface so the service can call back into the client.
			case TRANSACTION_registerCallback:
			{
				data.enforceInterface(DESCRIPTOR);
				RemoteMessageCallback _arg0;
				_arg0=RemoteMessageCallbackStub.asInterface(data.readStrongBinder());
				this.registerCallback(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback:
			{
				data.enforceInterface(DESCRIPTOR);
				RemoteMessageCallback _arg0;
				_arg0=RemoteMessageCallbackStub.asInterface(data.readStrongBinder());
				this.unregisterCallback(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_resendStatus:
			{
				data.enforceInterface(DESCRIPTOR);
				this.resendStatus();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_addPendingFile:
			{
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0=data.readString();
				this.addPendingFile(_arg0);
				reply.writeNoException();
				return true;
			}
		}

		return super.onTransact(code, data, reply, flags);
	}
	/**
	 * Token checked by enforceInterface; callers must write exactly this string.
	 */
	public static final String DESCRIPTOR="com.draredor.serivce.IRemoteService";

	/**
	 * Codes are numbered from FIRST_CALL_TRANSACTION in a fixed order, and the calling side must
	 * use the same numbers, so reordering them breaks callers.
	 */
	static final int TRANSACTION_registerCallback=(IBinder.FIRST_CALL_TRANSACTION+0);
	static final int TRANSACTION_unregisterCallback=(IBinder.FIRST_CALL_TRANSACTION+1);
	static final int TRANSACTION_resendStatus=(IBinder.FIRST_CALL_TRANSACTION+2);
	static final int TRANSACTION_addPendingFile=(IBinder.FIRST_CALL_TRANSACTION+3);
}
