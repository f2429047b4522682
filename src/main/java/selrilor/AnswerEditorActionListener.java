package selrilor;

import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class AnswerEditorActionListener
implements TextView.OnEditorActionListener
{
	final ExamActivity activity;

	AnswerEditorActionListener(ExamActivity activity)
	{
		this.activity = activity;
	}

	public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		if ((actionId == 6) || (event.getKeyCode() == 66))
			try {
				if (this.activity.answerInput.getText().toString().compareToIgnoreCase(((PageEntry)SelriLorApp.instance.entries.get(this.activity.boxIndex)).answer) == 0)
				{
					this.activity.answerInput.setFocusableInTouchMode(false);
					this.activity.answerInput.setFocusable(false);
					this.activity.answerInput.setTextColor(-16777216);
					SelriLorApp.busy = 1;
					SelriLorApp.instance.stopSound();
					if (SelriLorApp.instance.mistakeCount == 0)
						SelriLorApp.instance.playSound(this.activity, SelriLorApp.instance.rightSoundIds[0].intValue(), this.activity);
					else {
						SelriLorApp.instance.playSound(this.activity, SelriLorApp.instance.rightSoundIds[1].intValue(), this.activity);
					}
					this.activity.selectedOption = 2;
					InputMethodManager imm = (InputMethodManager)this.activity.getSystemService("input_method");
					imm.hideSoftInputFromWindow(this.activity.answerInput.getWindowToken(), 0);
				} else {
					this.activity.answerInput.setTextColor(-65536);
					if (SelriLorApp.instance.mistakeCount < 3) {
						SelriLorApp.busy = 1;
						SelriLorApp.instance.stopSound();
						SelriLorApp.instance.playSound(this.activity, SelriLorApp.instance.wrongSoundIds[SelriLorApp.instance.mistakeCount].intValue(), this.activity);
						SelriLorApp.instance.mistakeCount += 1;

						if (SelriLorApp.instance.mistakeCount >= 3) {
							this.activity.answerInput.setFocusableInTouchMode(false);
							this.activity.answerInput.setFocusable(false);
							InputMethodManager imm = (InputMethodManager)this.activity.getSystemService("input_method");
							imm.hideSoftInputFromWindow(this.activity.answerInput.getWindowToken(), 0);
						}
						this.activity.selectedOption = 3;
					}
				}
			}
			catch (Exception e)
			{
			}
		return false;
	}
}
