/*
 * Binder callback through which the service pushes a file's status or percent to clients.
 */
package com.draredor.serivce;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteMessageCallback extends IInterface
{
	public void onProgress(String fileName, int status) throws RemoteException;
}
