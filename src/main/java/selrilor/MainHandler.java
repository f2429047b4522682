/*
 * Dispatches messages for p000: what 0 redraws its list, and what 1 clears the static ready flag
 * and then opens the selected exam. Any other what value is ignored.
 */
package selrilor;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler
{
	final p000 activity;

	MainHandler(p000 activity)
	{
		this.activity = activity;
	}

	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 0:
			this.activity.listView.invalidateViews();
			break;
		case 1:
			// With ready false, FolderAdapter draws the selected row in its not-ready colors.
			p000.ready = false;
			this.activity.openSelectedExam();
			break;
		}
	}
}
