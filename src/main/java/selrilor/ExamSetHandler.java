/*
 * Dispatches messages for p002: what 0 redraws the rows of its list, and what 1 calls startExam.
 * Any other what value is ignored.
 */
package selrilor;

import android.os.Handler;
import android.os.Message;

class ExamSetHandler extends Handler
{
	final p002 activity;

	ExamSetHandler(p002 activity)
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
			this.activity.startExam();
			break;
		}
	}
}
