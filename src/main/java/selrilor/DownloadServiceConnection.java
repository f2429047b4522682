/*
 * Connects the download screen to its bound service. On connect it wraps the binder in the remote
 * interface, stores it in DownloadManager.downloadService, registers the screen's callback, then
 * asks for a status resend so the list fills right away.
 */
package selrilor;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

class DownloadServiceConnection
implements ServiceConnection
{
	final DownloadManager activity;

	DownloadServiceConnection(DownloadManager manager)
	{
		this.activity = manager;
	}

	public void onServiceConnected(ComponentName name, IBinder binder)
	{
		this.activity.downloadService = com.draredor.serivce.RemoteServiceStub.asInterface(binder);
		try
		{
			this.activity.downloadService.registerCallback(this.activity.serviceCallback);
			// Registering comes first so the resent status already has a receiver.
			this.activity.downloadService.resendStatus();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		Log.d("DownloadManager", "onServiceConnected");
	}

	public void onServiceDisconnected(ComponentName name)
	{
		// Only logs; downloadService keeps the old proxy.
		Log.d("DownloadManager", "onServiceDisconnected");
	}
}
