/*
 * Draws one row per map in activity.items, showing an icon, the file name and a status line. The
 * icon comes from getSubjectIcon and is cached per name in activity.iconCache. Status codes above
 * 100 become fixed labels; any other value is shown as a percentage.
 */
package selrilor;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

class DownloadListAdapter extends BaseAdapter
{
	final DownloadManager activity;

	DownloadListAdapter(DownloadManager activity)
	{
		this.activity = activity;
	}

	public int getCount()
	{
		return this.activity.items.size();
	}

	public Object getItem(int position)
	{
		return this.activity.items.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled row views are reused; a new one is inflated with parent false, so the list view
		// attaches it itself.
		if (convertView == null)
			convertView = LayoutInflater.from(this.activity).inflate(R.layout.download_item, parent, false);

		Map row = (Map)this.activity.items.get(position);
		String name = (String)row.get("name");
		// getSubjectIcon runs only once per name, and later rows with the same name reuse the
		// cached drawable.
		Drawable icon = (Drawable)this.activity.iconCache.get(name);
		if (icon == null) {
			icon = this.activity.getSubjectIcon(name);
			this.activity.iconCache.put(name, icon);
		}
		((ImageView)convertView.findViewById(R.id.download_item_icon)).setImageDrawable(icon);
		((TextView)convertView.findViewById(R.id.download_item_name)).setText(name);

		// Every row made by DownloadHandler has a status, so this unboxing expects one to be set.
		int status = ((Integer)row.get("status")).intValue();
		String text;
		// For example, 202 shows the unpacking text, while 37 falls through to "37%".
		if (status == 201)
			text = "开始下载";
		else if (status == 202)
			text = "正在解压文件...";
		else if (status == 203)
			text = "下载完成";
		else if (status == 204)
			text = "下载失败";
		else
			text = status + "%";
		((TextView)convertView.findViewById(R.id.download_item_state)).setText(text);
		return convertView;
	}
}
