/*
 * Binder interface through which clients register or drop progress callbacks, cancel a file by
 * name and ask for the current statuses again.
 */
package com.draredor.serivce;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteService extends IInterface
{
	public void resendStatus() throws RemoteException;

	public void unregisterCallback(RemoteMessageCallback cb) throws RemoteException;

	public void addPendingFile(String fileName) throws RemoteException;

	public void registerCallback(RemoteMessageCallback cb) throws RemoteException;
}
