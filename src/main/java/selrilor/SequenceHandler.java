/*
 * Runs the page updates requested by the step loop on the handler's thread. It handles the same
 * codes that StepLoopRunnable sends: 0 refreshes the page for the current boxIndex, 1 fills in the
 * right typed answer in blue, 2 re-enables the options and hides the hint, and 3 reveals the right
 * option. Codes 1 and 3 store a delayed runnable in delayedTask and post it on uiHandler. That
 * runnable later requests step 2, and the previous and next buttons cancel it.
 */
package selrilor;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.IOException;

class SequenceHandler extends Handler
{
	final p008 activity;

	SequenceHandler(p008 activity)
	{
		this.activity = activity;
	}

	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);

		switch (msg.what)
		{
		case 1:
			this.activity.answerInput.setFocusableInTouchMode(false);
			this.activity.answerInput.setFocusable(false);
			this.activity.answerInput.setText(((PageEntry)AppState.instance.entries.get(this.activity.boxIndex)).answer);
			this.activity.answerInput.setTextColor(Color.BLUE);
			// After 1080 ms the runnable requests step 2 and clears playPending, so the shown
			// answer gives way to the next entry.
			this.activity.uiHandler.postDelayed(this.activity.delayedTask = new ResetDelayRunnableShort(this), 1080L);
			break;
		case 0:
			try
			{
				this.activity.refreshPage();
				this.activity.resetAnswerInput();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			// Enables only as many options as the entry has, capped at the four views.
			for (int i = 0; i < (((PageEntry)AppState.instance.entries.get(this.activity.boxIndex)).optionInfo >> 8) && i < 4; i++) {
				this.activity.optionViews[i].setEnabled(true);
			}
			this.activity.hintImage.setVisibility(View.INVISIBLE);
			break;
		case 3:
			// A disabled view takes no focus, so the right option is enabled to be shown.
			this.activity.optionViews[(((PageEntry)AppState.instance.entries.get(this.activity.boxIndex)).optionInfo & 0xFF)].setEnabled(true);
			this.activity.optionViews[(((PageEntry)AppState.instance.entries.get(this.activity.boxIndex)).optionInfo & 0xFF)].requestFocusFromTouch();
			this.activity.hintImage.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.k004_003));
			// This delay is twice the one used for typed answers, 2160 ms, before moving on.
			this.activity.uiHandler.postDelayed(this.activity.delayedTask = new ResetDelayRunnableLong(this), 2160L);
		}
	}
}
