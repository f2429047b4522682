/*
 * Applies view updates to ExerciseStatsActivity by message code. 0 redraws the list rows, 1 also
 * marks the list adapter's data invalid, 2 refreshes the three adapters, and 3 stops the frame
 * animation and restores its resting image. Other codes do nothing.
 */
package selrilor;

import android.os.Handler;
import android.os.Message;

class ViewUpdateHandler extends Handler
{
	final ExerciseStatsActivity statsActivity;

	ViewUpdateHandler(ExerciseStatsActivity statsActivity)
	{
		this.statsActivity = statsActivity;
	}

	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		default:
			break;
		case 2:
			this.statsActivity.upperAdapter.notifyDataSetChanged();
			this.statsActivity.middleAdapter.notifyDataSetChanged();
			this.statsActivity.lowerAdapter.notifyDataSetChanged();
			break;
		case 0:
			this.statsActivity.listView.invalidateViews();
			break;
		case 1:
			this.statsActivity.listView.invalidateViews();
			this.statsActivity.listAdapter.notifyDataSetInvalidated();
			break;
		case 3:
			this.statsActivity.frameAnimation.stop();
			// The resting drawable replaces the animation as the background once the frames stop.
			this.statsActivity.animationView.setBackgroundDrawable(this.statsActivity.restingDrawable);
		}
	}
}
