package selrilor;

import android.view.View;

class OptionClickListener
implements View.OnClickListener
{
	final ExamActivity activity;

	OptionClickListener(ExamActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v) {
		int optionIndex;

		// optionInfo: option count above the low byte, correct option index in the low byte.
		for (optionIndex = 0; optionIndex < (((PageEntry)SelriLorApp.instance.entries.get(this.activity.boxIndex)).optionInfo >> 8); optionIndex++) {
			if (this.activity.optionViews[optionIndex] == v) {
				break;
			}
		}

		this.activity.optionViews[optionIndex].requestFocusFromTouch();
		this.activity.optionViews[0].setEnabled(false);
		this.activity.optionViews[1].setEnabled(false);
		this.activity.optionViews[2].setEnabled(false);
		this.activity.optionViews[3].setEnabled(false);
		if (optionIndex == (((PageEntry)SelriLorApp.instance.entries.get(this.activity.boxIndex)).optionInfo & 0xFF))
		{
			this.activity.hintImage.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.k004_003));
			SelriLorApp.busy = 1;
			SelriLorApp.instance.stopSound();
			if (SelriLorApp.instance.mistakeCount == 0)
				SelriLorApp.instance.playSound(this.activity, SelriLorApp.instance.rightSoundIds[0].intValue(), this.activity);
			else {
				SelriLorApp.instance.playSound(this.activity, SelriLorApp.instance.rightSoundIds[1].intValue(), this.activity);
			}
			this.activity.selectedOption = 2;
		} else if (SelriLorApp.instance.mistakeCount < 3) {
			this.activity.hintImage.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.k004_004));
			SelriLorApp.busy = 1;
			SelriLorApp.instance.stopSound();
			SelriLorApp.instance.playSound(this.activity, SelriLorApp.instance.wrongSoundIds[SelriLorApp.instance.mistakeCount].intValue(), this.activity);
			SelriLorApp.instance.mistakeCount += 1;

			this.activity.selectedOption = 5;
		}
		this.activity.hintImage.setVisibility(0);
	}
}
