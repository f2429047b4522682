/*
 * On any click, opens DownloadManager from p000 with an explicit intent. The clicked view is
 * ignored.
 */
package selrilor;

import android.content.Intent;
import android.view.View;

class LoadClickListener
implements View.OnClickListener
{
	final p000 activity;

	LoadClickListener(p000 activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		Intent i = new Intent();
		i.setClass(this.activity, DownloadManager.class);
		this.activity.startActivity(i);
	}
}
