/*
 * A tap on any row, whatever its position, asks the bound service to resend its download states,
 * and those states refill the rows through the callback. Before the service is bound, the tap does
 * nothing.
 */
package selrilor;

import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;

/* 点一行: 请服务重发各下载的状态 */
class DownloadItemClickListener
implements AdapterView.OnItemClickListener
{
	final DownloadManager activity;

	DownloadItemClickListener(DownloadManager activity)
	{
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try {
			if (this.activity.downloadService != null)
				this.activity.downloadService.resendStatus();
		} catch (RemoteException e) {
			// A failed binder call is only logged; the list stays as it is.
			e.printStackTrace();
		}
	}
}
