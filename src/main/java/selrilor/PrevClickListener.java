package selrilor;

import android.view.View;

class PrevClickListener
implements View.OnClickListener
{
	final ExamActivity activity;

	PrevClickListener(ExamActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		if ((this.activity.delayedTask != null) && (this.activity.delayedTask != null))
			this.activity.uiHandler.removeCallbacks(this.activity.delayedTask);
		if (this.activity.selectedOption == -1)
			this.activity.selectedOption = 7;
	}
}
