/*
 * A long press sends the pressed row's file name to the service through addPendingFile. Before the
 * service is bound, nothing is sent.
 */
package selrilor;

import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/* 长按一行: 取消该文件的下载 */
class DownloadItemLongClickListener
implements AdapterView.OnItemLongClickListener
{
	final DownloadManager activity;

	DownloadItemLongClickListener(DownloadManager activity)
	{
		this.activity = activity;
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		try {
			if (this.activity.downloadService != null)
				this.activity.downloadService.addPendingFile((String)((Map)this.activity.items.get(position)).get("name"));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}
}
