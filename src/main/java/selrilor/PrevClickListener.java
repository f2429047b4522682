/*
 * Previous button: cancels any pending delayed reset and, when no other step is waiting, asks the
 * step loop for step 7, which moves to the preceding entry.
 */
package selrilor;

import android.view.View;

class PrevClickListener
implements View.OnClickListener
{
	final p008 activity;

	PrevClickListener(p008 activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		if (this.activity.delayedTask != null)
			this.activity.uiHandler.removeCallbacks(this.activity.delayedTask);
		if (this.activity.requestedStep == -1)
			this.activity.requestedStep = 7;
	}
}
