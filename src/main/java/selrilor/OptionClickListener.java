/*
 * Handles a tap on one of the four multiple-choice option views for the current entry. It finds
 * which option was tapped, disables all four, and compares the tapped index with the right answer
 * packed into the entry's optionInfo; the hint image then shows a right or wrong picture. Like the
 * typed-answer listener, it plays sounds through AppState, counts mistakes and sets requestedStep:
 * 2 after a right choice, 5 after a counted wrong one.
 */
package selrilor;

import android.view.View;

class OptionClickListener
implements View.OnClickListener
{
	final p008 activity;

	OptionClickListener(p008 activity)
	{
		this.activity = activity;
	}

	public void onClick(View v) {
		int optionIndex;

		// optionInfo: option count above the low byte, correct option index in the low byte.
		for (optionIndex = 0; optionIndex < (((PageEntry)AppState.instance.entries.get(this.activity.boxIndex)).optionInfo >> 8); optionIndex++) {
			if (this.activity.optionViews[optionIndex] == v) {
				break;
			}
		}

		this.activity.optionViews[optionIndex].requestFocusFromTouch();
		// All four are disabled, so no second tap counts before message 2 in SequenceHandler
		// re-enables them.
		this.activity.optionViews[0].setEnabled(false);
		this.activity.optionViews[1].setEnabled(false);
		this.activity.optionViews[2].setEnabled(false);
		this.activity.optionViews[3].setEnabled(false);
		if (optionIndex == (((PageEntry)AppState.instance.entries.get(this.activity.boxIndex)).optionInfo & 0xFF))
		{
			this.activity.hintImage.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.k004_003));
			AppState.playPending = 1;
			AppState.instance.stopAll();
			if (AppState.instance.mistakeCount == 0)
				AppState.instance.playSound(this.activity, AppState.instance.yesSounds[0].intValue(), this.activity);
			else {
				AppState.instance.playSound(this.activity, AppState.instance.yesSounds[1].intValue(), this.activity);
			}
			this.activity.requestedStep = 2;
		} else if (AppState.instance.mistakeCount < 3) {
			this.activity.hintImage.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.k004_004));
			AppState.playPending = 1;
			AppState.instance.stopAll();
			AppState.instance.playSound(this.activity, AppState.instance.noSounds[AppState.instance.mistakeCount].intValue(), this.activity);
			AppState.instance.mistakeCount += 1;

			// Step 5 lets the step loop either re-enable the options or, after the third mistake,
			// reveal the right one.
			this.activity.requestedStep = 5;
		}
		// The hint image is made visible after every tap.
		this.activity.hintImage.setVisibility(View.VISIBLE);
	}
}
