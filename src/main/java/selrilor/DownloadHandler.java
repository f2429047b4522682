/*
 * Runs on its looper's thread and mirrors each progress message into activity.items, the list the
 * adapter shows. It then asks the adapter to redraw.
 */
package selrilor;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/* 加入或更新该文件的一行: 0..100 为百分比, 201 开始, 202 解压, 203 完成, 204 失败 */
class DownloadHandler extends Handler
{
	final DownloadManager activity;

	DownloadHandler(DownloadManager activity)
	{
		this.activity = activity;
	}

	public void handleMessage(Message msg)
	{
		if (msg.obj == null)
			return;		/* 取消的下载没有文件名, 其行不变 */
		Map row = null;
		// Rows are matched by name with a linear scan; if two rows shared a name, the last match
		// would win.
		for (int i = 0; i < this.activity.items.size(); i++)
			if (((Map)this.activity.items.get(i)).get("name").equals(msg.obj))
				row = (Map)this.activity.items.get(i);
		// A file name not seen before gets a new row at the end.
		if (row == null) {
			row = new HashMap();
			row.put("name", msg.obj);
			this.activity.items.add(row);
		}
		// Stored as an Integer because DownloadListAdapter unboxes it for every row it draws.
		row.put("status", Integer.valueOf(msg.what));
		this.activity.adapter.notifyDataSetChanged();
	}
}
