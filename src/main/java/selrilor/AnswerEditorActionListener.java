package selrilor;

import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class AnswerEditorActionListener
implements TextView.OnEditorActionListener
{
	final p008 activity;

	AnswerEditorActionListener(p008 activity)
	{
		this.activity = activity;
	}

	public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		if ((actionId == 6) || (event != null && event.getKeyCode() == 66))
			try {
				if (this.activity.answerInput.getText().toString().compareToIgnoreCase(((PageEntry)AppState.instance.entries.get(this.activity.boxIndex)).answer) == 0)
				{
					this.activity.answerInput.setFocusableInTouchMode(false);
					this.activity.answerInput.setFocusable(false);
					this.activity.answerInput.setTextColor(-16777216);
					AppState.playPending = 1;
					AppState.instance.stopAll();
					if (AppState.instance.mistakeCount == 0)
						AppState.instance.playSound(this.activity, AppState.instance.yesSounds[0].intValue(), this.activity);
					else {
						AppState.instance.playSound(this.activity, AppState.instance.yesSounds[1].intValue(), this.activity);
					}
					this.activity.requestedStep = 2;
					InputMethodManager imm = (InputMethodManager)this.activity.getSystemService("input_method");
					imm.hideSoftInputFromWindow(this.activity.answerInput.getWindowToken(), 0);
				} else {
					this.activity.answerInput.setTextColor(-65536);
					if (AppState.instance.mistakeCount < 3) {
						AppState.playPending = 1;
						AppState.instance.stopAll();
						AppState.instance.playSound(this.activity, AppState.instance.noSounds[AppState.instance.mistakeCount].intValue(), this.activity);
						AppState.instance.mistakeCount += 1;

						if (AppState.instance.mistakeCount >= 3) {
							this.activity.answerInput.setFocusableInTouchMode(false);
							this.activity.answerInput.setFocusable(false);
							InputMethodManager imm = (InputMethodManager)this.activity.getSystemService("input_method");
							imm.hideSoftInputFromWindow(this.activity.answerInput.getWindowToken(), 0);
						}
						this.activity.requestedStep = 3;
					}
				}
			}
			catch (Exception e)
			{
			}
		return false;
	}
}
